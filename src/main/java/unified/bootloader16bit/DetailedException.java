/*
 * Checked exception that carries a summary, which is also its message, plus separate detail text
 * and a severity. The shorter constructors default the severity to HIGH.
 */
package unified.bootloader16bit;

public class DetailedException extends Exception {
    private final String summary;
    private final String details;
    private final Severity severity;

    public enum Severity {HIGH, LOW}

    public DetailedException(String summary, String details) {
        this(summary, details, Severity.HIGH);
    }

    public DetailedException(String summary, String details, Severity severity) {
        super(summary);
        this.summary = summary;
        this.details = details;
        this.severity = severity;
    }

    public DetailedException(String summary) {
        // With no separate details, the summary doubles as the detail text.
        this(summary, summary);
    }

    public String getDetails() {
        return details;
    }

    public String getSummary() {
        return summary;
    }

    public Severity getSeverity() {
        return severity;
    }
}
