/*
 * Holds one validation finding (property path, severity and message) and turns collections of
 * findings into display text. Equality and hashing use all three fields, while ordering compares
 * the toString forms. The static helpers keep only ERROR-level entries when any exist, then join
 * the messages with newlines, adding an item prefix only when more than one message remains.
 */
package ch.abacus.android.lib.viewmodel.validation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.abacus.android.lib.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public class ValidationError implements Comparable<ValidationError> {

    public enum Severity {
        INFO(1),
        WARNING(2),
        ERROR(3);

        /**
         * Ids rise with seriousness, and createErrorText filters by comparing them against ERROR's
         * id.
         */
        private final int id;

        Severity(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private final List<String> propertyPath;
    private final Severity severity;
    private final CharSequence message;

    public ValidationError(List<String> propertyPath, Severity severity, CharSequence message) {
        this.propertyPath = propertyPath;
        this.severity = severity;
        this.message = message;
    }

    public ValidationError(Severity severity, CharSequence message) {
        // Errors built with this constructor carry an empty property path.
        this(Collections.emptyList(), severity, message);
    }

    public List<String> getPropertyPath() {
        return propertyPath;
    }

    public Severity getSeverity() {
        return severity;
    }

    public CharSequence getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ValidationError that = (ValidationError) o;
        return Objects.equals(propertyPath, that.propertyPath)
                && severity == that.severity
                && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyPath, severity, message);
    }

    @Override
    public int compareTo(ValidationError that) {
        // Orders by toString text, so the path's string form decides first and severity then sorts
        // by name, not id: ERROR before INFO before WARNING.
        return this.toString().compareTo(that.toString());
    }

    @Override
    public String toString() {
        return "ValidationError{"
                + "propertyPath=" + propertyPath
                + ", severity=" + severity
                + ", message='" + message + '\''
                + '}';
    }

    /**
     * Returns null for an empty collection. If any errors have ERROR severity, just those are
     * printed; otherwise all errors are. Errors with a null severity are
     * printed only in that second case.
     */
    public static @Nullable CharSequence createErrorText(@NonNull Collection<ValidationError> errors,
                                                            @Nullable final CharSequence itemPrefix) {
        if (!errors.isEmpty()) {
            // Stays null until an ERROR-level entry is seen, so its null state later decides
            // whether to narrow the collection.
            Collection<ValidationError> filteredErrors = null;
            for (ValidationError error : errors) {
                if (error.getSeverity() != null && error.getSeverity().getId() >= Severity.ERROR.getId()) {
                    if (filteredErrors == null) {
                        // LinkedHashSet keeps input order and drops errors that are equal in path,
                        // severity and message.
                        filteredErrors = new LinkedHashSet<>();
                    }
                    filteredErrors.add(error);
                }
            }
            if (filteredErrors != null)
                errors = filteredErrors;
            // The prefix is added only when several messages are joined: two errors with the
            // default prefix give "• A\n• B", and a single error gives "A".
            final boolean printPrefix = itemPrefix != null && errors.size() > 1;
            return StringUtils.implodeToCharSequence(errors, "\n", new StringUtils.Appender<ValidationError>() {
                @Override
                public void append(StringBuilder builder, ValidationError item) {
                    if (printPrefix)
                        builder.append(itemPrefix);
                    builder.append(item.getMessage());
                }
            });
        }
        return null;
    }

    public static @Nullable
    String createErrorString(@NonNull Collection<ValidationError> errors,
                             @Nullable final CharSequence itemPrefix) {
        // A null result for an empty collection passes through as null.
        CharSequence sequence = createErrorText(errors, itemPrefix);
        return sequence != null ? sequence.toString() : null;
    }

    public static @Nullable CharSequence createErrorText(Collection<ValidationError> errors) {
        // Default bullet prefix, shown only when two or more errors are printed.
        return createErrorText(errors, "• ");
    }

    public static @Nullable String createErrorString(Collection<ValidationError> errors) {
        return createErrorString(errors, "• ");
    }
}
