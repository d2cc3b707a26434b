/*
 * Describes a named field together with annotation instances keyed by their annotation type.
 * Descriptors come either from create, which gives no properties, or from FieldDescriptorBuilder,
 * which collects annotations and freezes them on build. Equality and hashing cover both the name
 * and the whole property map.
 */
package descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
  private final String name;
  private final Map<Class<?>, Object> properties;

  private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  public static FieldDescriptorBuilder builder(String name) {
    return new FieldDescriptorBuilder(name);
  }

  public static FieldDescriptor create(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  public String getName() {
    return this.name;
  }

  public <T extends Annotation> T getProperty(Class<T> type) {
    // Returns null when no annotation of that type was added; the unchecked cast holds because
    // addProperty stores each annotation under its own annotationType().
    return (T) this.properties.get(type);
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor that = (FieldDescriptor) obj;
    return this.name.equals(that.name) && this.properties.equals(that.properties);
  }

  public int hashCode() {
    return (this.name.hashCode() * 31) + this.properties.hashCode();
  }

  public String toString() {
    return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
  }

  public static final class FieldDescriptorBuilder {
    private final String name;
    private Map<Class<?>, Object> properties = null;

    FieldDescriptorBuilder(String name) {
      this.name = name;
    }

    public FieldDescriptor build() {
      // Copying into a new map before wrapping it means later addProperty calls on this builder do
      // not change descriptors already built.
      return new FieldDescriptor(this.name, this.properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(this.properties)));
    }

    public <T extends Annotation> FieldDescriptorBuilder addProperty(T property) {
      if (this.properties == null) {
        this.properties = new HashMap<>();
      }
      // A second annotation of the same type replaces the first, so each type maps to at most one
      // instance.
      this.properties.put(property.annotationType(), property);
      return this;
    }
  }
}
