/*
 * Each descriptor pairs a name with annotation instances, keyed by annotation type, and is
 * immutable once built. create gives one with no properties. builder collects annotations through
 * addProperty, and build snapshots them into an unmodifiable map. getProperty reads one annotation
 * back by its type. equals and hashCode compare name and map together, so two descriptors with the
 * same name but different annotations are unequal.
 */
package fields;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of field
 */
public final class FieldDescriptor {

    @NonNull
    private final String name;

    /**
     * Keys are annotation interfaces and each value is an instance of its key, which is what makes
     * the cast in getProperty hold.
     */
    @NonNull
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(@NonNull String name, @NonNull Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    @NonNull
    public static Builder builder(@NonNull String name) {
        return new Builder(name);
    }

    @NonNull
    public static FieldDescriptor create(@NonNull String name) {
        // No properties: getProperty on the result always returns null.
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Get property by type
     *
     * @param <T>  annotation extends
     * @param type tag class
     * @return property
     */
    @Nullable
    @SuppressWarnings({"unchecked", "unused"})
    public <T extends Annotation> T getProperty(@NonNull Class<T> type) {
        // Returns null when no annotation of that type was added; the unchecked cast holds because
        // addProperty stores each instance under its own annotationType().
        return (T) properties.get(type);
    }

    @Override
    public String toString() {
        // Only the annotation values are printed; the map keys are left out because each value
        // already shows its type.
        return "FieldDescriptor{"
                + "name=" + name
                + ", properties=" + properties.values()
                + '}';
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }

        FieldDescriptor other = (FieldDescriptor) o;
        // Map equality compares annotation instances by their own equals, so annotations with
        // equal members count as the same.
        return name.equals(other.name) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + properties.hashCode();
        return result;
    }

    public static final class Builder {

        @NonNull
        private final String name;

        /**
         * Stays null until the first addProperty call, so a builder that never receives a property
         * allocates no map.
         */
        @Nullable
        private Map<Class<?>, Object> properties = null;

        Builder(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public FieldDescriptor build() {
            // Copying into a new HashMap detaches the result from the builder, so addProperty
            // calls made after build do not change descriptors already built.
            final Map<Class<?>, Object> props = properties == null
                    ? Collections.emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(properties));
            return new FieldDescriptor(name, props);
        }

        @NonNull
        public <T extends Annotation> Builder addProperty(@NonNull T type) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // The key is the annotation's interface, so adding two annotations of the same type
            // keeps only the later one.
            properties.put(type.annotationType(), type);
            return this;
        }
    }

}
