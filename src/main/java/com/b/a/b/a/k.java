/*
 * Wraps a field's adapter so that writing can pick one by the value's runtime class. Reading
 * always goes straight to the delegate.
 */
package com.b.a.b.a;

import com.b.a.w;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class k<T> extends w<T> {
    private final com.b.a.f a;
    private final w<T> b;
    private final Type c;

    k(com.b.a.f context, w<T> delegate, Type declaredType) {
        this.a = context;
        this.b = delegate;
        this.c = declaredType;
    }

    @Override
    public T a(com.b.a.d.a_2 in) throws IOException {
        return (T) this.b.a(in);
    }

    @Override
    public void a(com.b.a.d.c out, T value) throws IOException {
        w chosen = this.b;
        Type runtimeType = this.c;
        if(value != null) {
            Type valueRuntimeType = value.getClass();
            // Only Object, a type variable or a plain Class is replaced by the value's class. A
            // parameterized type such as List<String> is not a Class, so it stays and the delegate
            // is used.
            if(runtimeType == Object.class || runtimeType instanceof TypeVariable || runtimeType instanceof Class) {
                runtimeType = valueRuntimeType;
            }
        }

        if(runtimeType != this.c) {
            chosen = this.a.a(com.b.a.c.a_2.a(runtimeType));
            // A newly found reflective adapter gives way to the delegate unless the delegate is
            // reflective too, so a non-reflective delegate is kept even for a subclass value.
            if(chosen instanceof h.a_2 && !(this.b instanceof h.a_2)) {
                chosen = this.b;
            }
        }

        chosen.a(out, value);

    }
}
