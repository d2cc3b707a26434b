/*
 * Tests FieldDescriptor's builder and equality with annotation instances read off two small
 * classes. The first test shows that the builder holds one annotation per type and that build
 * takes a snapshot; the second, that equality and hash follow name and annotations.
 */
package descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

public class FieldDescriptorTest {
    /**
     * Runtime retention is what lets getAnnotation below find these.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Tag {
        int value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface Encoding {
    }

    @Tag(1) @Encoding
    static class First {
    }

    @Tag(2)
    static class Second {
    }

    private final Tag one = First.class.getAnnotation(Tag.class);
    private final Tag two = Second.class.getAnnotation(Tag.class);
    private final Encoding encoding = First.class.getAnnotation(Encoding.class);

    @Test
    public void builderKeepsOneAnnotationPerTypeAndCopiesOnBuild() {
        FieldDescriptor.FieldDescriptorBuilder builder = FieldDescriptor.builder("level").addProperty(one);
        FieldDescriptor built = builder.build();
        // Changed after build: Tag(2) replaces Tag(1) in the builder, and Encoding is added.
        builder.addProperty(two).addProperty(encoding);

        // The earlier descriptor still holds Tag(1) and no Encoding, so build copied the builder's
        // annotations.
        assertSame(one, built.getProperty(Tag.class));
        assertNull(built.getProperty(Encoding.class));
        FieldDescriptor rebuilt = builder.build();
        assertSame(two, rebuilt.getProperty(Tag.class));
        assertSame(encoding, rebuilt.getProperty(Encoding.class));
        assertEquals("level", rebuilt.getName());
    }

    @Test
    public void equalByNameAndAnnotations() {
        FieldDescriptor built = FieldDescriptor.builder("level").addProperty(one).build();
        assertEquals(built, FieldDescriptor.builder("level").addProperty(one).build());
        assertEquals(built.hashCode(), FieldDescriptor.builder("level").addProperty(one).build().hashCode());
        assertNotEquals(built, FieldDescriptor.builder("level").addProperty(two).build());
        assertNotEquals(built, FieldDescriptor.builder("score").addProperty(one).build());
        // create(name) equals a builder given no annotations.
        assertEquals(FieldDescriptor.create("level"), FieldDescriptor.builder("level").build());
    }
}
