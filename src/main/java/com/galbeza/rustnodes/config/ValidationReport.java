/*
 * Collects configuration problems as severity-tagged issues in insertion order. Callers record
 * with error or warn, merge sub-reports with addAll, then query through hasErrors, the counts or
 * the filtered lists, each computed by scanning the list on demand.
 */
package com.galbeza.rustnodes.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Resultado de uma validação de configuração, acumulando problemas com severidade.
 */
public final class ValidationReport {

    public enum Severity { ERROR, WARNING }

    public record Issue(Severity severity, String path, String message) {
        /** Formatação única: [ERROR] caminho: mensagem. */
        public String format() {
            // A null or empty path drops the location prefix, and warnings are tagged [AVISO]:
            // warn("", "x") formats as "[AVISO] x".
            String where = path == null || path.isEmpty() ? "" : path + ": ";
            return (severity == Severity.ERROR ? "[ERROR] " : "[AVISO] ") + where + message;
        }
    }

    private final List<Issue> issues = new ArrayList<>();

    public void error(String path, String message) { issues.add(new Issue(Severity.ERROR, path, message)); }
    public void warn(String path, String message) { issues.add(new Issue(Severity.WARNING, path, message)); }
    /**
     * Appends the other report's issues after this report's own, keeping their order.
     */
    public void addAll(ValidationReport other) { issues.addAll(other.issues); }

    public boolean hasErrors() {
        for (Issue issue : issues) if (issue.severity == Severity.ERROR) return true;
        return false;
    }

    /**
     * Unmodifiable snapshot; issues added later do not appear in it.
     */
    public List<Issue> all() { return List.copyOf(issues); }
    public List<Issue> errors() { return filter(Severity.ERROR); }
    public List<Issue> warnings() { return filter(Severity.WARNING); }
    /**
     * Builds a filtered list only to count it, so each call is a full scan.
     */
    public int errorCount() { return errors().size(); }
    public int warningCount() { return warnings().size(); }

    private List<Issue> filter(Severity severity) {
        List<Issue> result = new ArrayList<>();
        for (Issue issue : issues) if (issue.severity == severity) result.add(issue);
        return result;
    }
}
