/*
 * Builds a JSON reader and writer for plain classes by reflecting over their declared fields. The
 * factory method walks the class and each superclass, keeps every field that at least one
 * direction allows, and stores one binding per JSON name in an insertion-ordered map. The returned
 * a_2 writes an object by walking that map in order. It reads one by taking a new instance from
 * the object that this.a returns and setting each field whose JSON name matches, skipping any
 * other name. Two fields with the same JSON name anywhere in the hierarchy make building fail.
 */
package com.b.a.b.a;

import com.b.a.w;
import com.b.a.x;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class h implements x {
    private final com.b.a.b.c a;
    private final com.b.a.e b_3;
    private final com.b.a.b.d c;

    public h(com.b.a.b.c constructorConstructor, com.b.a.e gson, com.b.a.b.d excluder) {
        this.a = constructorConstructor;
        this.b_3 = gson;
        this.c = excluder;
    }

    /**
     * Returns an empty map for interfaces, which have no instance fields. Otherwise it scans from
     * raw up to, but not including, Object. fieldTypeToken holds the type of the class being
     * scanned, so a field's generic type is passed to com.b.a.b.b.a together with that type and
     * the declaring class.
     */
    private Map<String, b> a(final com.b.a.f context, com.b.a.c.a_2<?> token, Class<?> raw) {
        Map<String, b> result = new LinkedHashMap<>();
        if(raw.isInterface()) {
            return result;
        } else {
            Type declaredType = token.b();

            for(com.b.a.c.a_2 fieldTypeToken = token; raw != Object.class; raw = fieldTypeToken.a()) {
                for(final Field field : raw.getDeclaredFields()) {
                    // The two flags are kept apart in b, so a field can be written but not read,
                    // or read but not written; a field is dropped only when both are false.
                    boolean serialize = this.a(field, true);
                    boolean deserialize = this.a(field, false);
                    if(serialize || deserialize) {
                        // Reflection can only read and set private fields after this call.
                        field.setAccessible(true);
                        final com.b.a.c.a_2 fieldType = com.b.a.c.a_2.a(com.b.a.b.b.a(fieldTypeToken.b(), raw, field.getGenericType()));
                        com.b.a.a.b annotation = field.getAnnotation(com.b.a.a.b.class);
                        // The annotation's value, when present, replaces the name that b_3 derives
                        // from the field.
                        String name = annotation == null?this.b_3.a(field):annotation.a();
                        // primitive fields keep their value when the JSON holds null
                        final boolean primitive = com.b.a.b.i.a((Type) fieldType.a());
                        final b boundField1 = new b(name, serialize, deserialize) {
                            // The field's adapter is looked up once, when the binding is created,
                            // not on every read or write.
                            final w<?> a = context.a(fieldType);

                            @Override
                            final void a(com.b.a.d.a_2 reader, Object value) throws IOException, IllegalAccessException {
                                Object fieldValue = this.a.a(reader);
                                // The skip avoids Field.set, which throws IllegalArgumentException
                                // when it is asked to store null in a primitive field.
                                if(fieldValue != null || !primitive) {
                                    field.set(value, fieldValue);
                                }

                            }

                            @Override
                            final void a(com.b.a.d.c writer, Object value) throws IOException, IllegalAccessException {
                                Object fieldValue = field.get(value);
                                (new k(context, this.a, fieldType.b())).a(writer, fieldValue);
                            }
                        };
                        // put returns the binding it replaced. For example, an "id" field in a
                        // subclass and an "id" field in its superclass collide here and throw,
                        // rather than one quietly hiding the other.
                        b previous = result.put(boundField1.g, boundField1);
                        if(previous != null) {
                            throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.g);
                        }
                    }
                }

                // This must run before the loop update, which takes raw from the new token and so
                // moves on to the superclass.
                fieldTypeToken = com.b.a.c.a_2.a(com.b.a.b.b.a(fieldTypeToken.b(), raw, raw.getGenericSuperclass()));
            }

            return result;
        }
    }

    private boolean a(Field field, boolean serialize) {
        // True only when neither check on c, first by the field's declared type and then by the
        // field itself, returns true for this direction.
        return !this.c.a(field.getType(), serialize) && !this.c.a(field, serialize);
    }

    @Override
    public final <T> w<T> a(com.b.a.f context, com.b.a.c.a_2<T> typeToken) {
        Class<? super T> raw = typeToken.a();
        // Returns null for primitive classes such as int.class, because Object is not assignable
        // from them. All other classes get an a_2 built from this.a's object source and the field
        // map.
        return !Object.class.isAssignableFrom(raw)?null:new a_2<T>(this.a.a(typeToken), this.a(context, typeToken, raw));
    }

    /**
     * One field binding: g is the JSON name, h allows writing and i allows reading. a_2 checks
     * these flags before calling the matching method.
     */
    abstract static class b {
        final String g;
        final boolean h;
        final boolean i;

        protected b(String name, boolean serialized, boolean deserialized) {
            this.g = name;
            this.h = serialized;
            this.i = deserialized;
        }

        abstract void a(com.b.a.d.a_2 reader, Object targetObject) throws IOException, IllegalAccessException;

        abstract void a(com.b.a.d.c writer, Object value) throws IOException, IllegalAccessException;
    }

    public static final class a_2<T> extends w<T> {
        private final com.b.a.b.h<T> a;
        private final Map<String, b> b_3;

        private a_2(com.b.a.b.h<T> objectConstructor, Map<String, b> boundFields) {
            this.a = objectConstructor;
            this.b_3 = boundFields;
        }

        @Override
        public final T a(com.b.a.d.a_2 reader) throws IOException {
            T result = null;
            // When the next token is NULL, no instance is created and null is returned.
            if(reader.f() == com.b.a.d.b.NULL) {
                reader.j();
                return result;
            } else {
                try {
                    Object instance = this.a.a();
                    reader.c();

                    while(reader.e()) {
                        String name = reader.g();
                        b field = this.b_3.get(name);
                        // JSON names with no binding, and fields that may not be read, go to
                        // reader.n(), so extra keys in the input don't cause a failure.
                        if(field != null && field.i) {
                            field.a(reader, instance);
                        } else {
                            reader.n();
                        }
                    }

                    reader.d();
                    return (T) instance;
                } catch (IllegalStateException e) {
                    // An IllegalStateException is passed on to the caller instead of returning a
                    // partial object. An EOFException below is passed on as well.
                    throw e;
                } catch (IllegalAccessException e) {
                    // Each bound field was made accessible when it was bound, so this exception is
                    // treated as unexpected and wrapped in an AssertionError.
                    throw new AssertionError(e);
                }catch(EOFException e){
                    throw e;
                }
            }
        }

        @Override
        public final void a(com.b.a.d.c writer, T value) throws IOException {
            // A null object goes to writer.f() and no object is opened.
            if(value == null) {
                writer.f();
            } else {
                writer.d();

                try {
                    Iterator<b> iterator = this.b_3.values().iterator();

                    while(iterator.hasNext()) {
                        b boundField = iterator.next();
                        // A field that may not be written is skipped entirely, name included.
                        // Otherwise the name is written first and the value right after it.
                        if(boundField.h) {
                            writer.a(boundField.g);
                            boundField.a(writer, value);
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError();
                }

                writer.e();
            }

        }
    }
}
