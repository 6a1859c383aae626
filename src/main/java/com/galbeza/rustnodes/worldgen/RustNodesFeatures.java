/*
 * Declares this mod's feature registrations on a deferred register: the normal-generation node
 * feature and an ungated on-demand variant. It also declares a resource key for a configured
 * feature named resource_node. The register objects can only be resolved after register has
 * attached the deferred register to the mod event bus.
 */
package com.galbeza.rustnodes.worldgen;

import com.galbeza.rustnodes.RustNodes;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RustNodesFeatures {

    /**
     * Entries are added to this register during class initialisation, as the static fields below
     * are set up.
     */
    private static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, RustNodes.MOD_ID);

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> RESOURCE_NODE =
            FEATURES.register("resource_node", ResourceNodeFeature::new);

    // Misma lógica que RESOURCE_NODE pero sin comprobar generation.enabled ni las dimensiones desactivadas;
    // la usa el rellenado retroactivo.
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> RESOURCE_NODE_ON_DEMAND =
            FEATURES.register("resource_node_on_demand", OnDemandResourceNodeFeature::new);

    /**
     * Only a key in the configured-feature registry. Nothing in this class binds it to a
     * ConfiguredFeature, so the entry is looked up from the registry wherever the key is used.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> RESOURCE_NODE_CONFIGURED =
            ResourceKey.m_135785_(Registries.f_256911_,
                    ResourceLocation.fromNamespaceAndPath(RustNodes.MOD_ID, "resource_node"));

    private RustNodesFeatures() { }

    /**
     * Must be called with the mod event bus during mod setup. Until then, the RegistryObject
     * fields cannot be resolved with get().
     */
    public static void register(IEventBus modEventBus) {
        FEATURES.register(modEventBus);
    }
}
