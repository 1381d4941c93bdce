/*
 * Converts java.sql.Date values to and from strings in a fixed "MMM d, yyyy" pattern. The static
 * factory a returns a new instance only when the requested class is exactly java.sql.Date, so
 * java.util.Date and any subclass get null.
 */
package com.b.a.b.a;

import com.b.a.t;
import com.b.a.w;
import com.b.a.x;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class i extends w {
    public static final x a = new x() {
        @Override
        public final <T> w<T> a(com.b.a.f gson, com.b.a.c.a_2<T> typeToken) {
            return typeToken.a() == Date.class?(w<T>) new i():null;
        }
    };
    /**
     * SimpleDateFormat keeps mutable state while it works, so both methods that use this shared
     * instance are synchronized. The month names follow the default locale.
     */
    private final DateFormat b_3 = new SimpleDateFormat("MMM d, yyyy");

    private synchronized void a(com.b.a.d.c out, Date date) throws IOException {
        String value = date == null?null:this.b_3.format(date);
        out.b(value);
    }

    private synchronized Date b(com.b.a.d.a_2 in) throws IOException {
        if(in.f() == com.b.a.d.b.NULL) {
            in.j();
            return null;
        } else {
            try {
                // A string that doesn't match the pattern fails with a ParseException, which is
                // wrapped in t. A parsed value keeps only its millisecond count in the SQL type.
                java.util.Date parsed = this.b_3.parse(in.h());
                return new Date(parsed.getTime());
            } catch (ParseException e) {
                throw new t(e);
            }
        }
    }

	@Override
	public Object a(com.b.a.d.a_2 in) throws IOException {
		// This untyped override delegates to the typed method so that the format is still used
		// under the lock.
		return b(in);
	}

	@Override
	public void a(com.b.a.d.c out, Object value) throws IOException {
		// Casting a value of any other type throws ClassCastException.
		a(out, (Date)value );		
	}
}
