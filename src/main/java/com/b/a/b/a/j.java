/*
 * Converts java.sql.Time values to and from strings in the 12-hour "hh:mm:ss a" pattern; in an
 * English locale, 13:05:09 is written as "01:05:09 PM". The static factory a returns an instance
 * only for exactly java.sql.Time.
 */
package com.b.a.b.a;

import com.b.a.t;
import com.b.a.w;
import com.b.a.x;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class j extends w {
    public static final x a = new x() {
        @Override
        public final <T> w<T> a(com.b.a.f gson, com.b.a.c.a_2<T> typeToken) {
            return typeToken.a() == Time.class?(w<T>) new j():null;
        }
    };
    /**
     * hh gives hours 01 to 12, so the a marker is needed to tell morning from afternoon. Both
     * methods that use this shared instance are synchronized.
     */
    private final DateFormat b_3 = new SimpleDateFormat("hh:mm:ss a");

    private synchronized void a(com.b.a.d.c out, Time time) throws IOException {
        String value = time == null?null:this.b_3.format(time);
        out.b(value);
    }

    private synchronized Time b(com.b.a.d.a_2 in) throws IOException {
        if(in.f() == com.b.a.d.b.NULL) {
            in.j();
            return null;
        } else {
            try {
                // The parsed value keeps only its millisecond count. A string that doesn't match
                // the pattern is wrapped in t.
                Date date = this.b_3.parse(in.h());
                return new Time(date.getTime());
            } catch (ParseException e) {
                throw new t(e);
            }
        }
    }

	@Override
	public Object a(com.b.a.d.a_2 in) throws IOException {
		// This untyped override delegates to the typed, synchronized method.
		return b(in);
	}

	@Override
	public void a(com.b.a.d.c out, Object value) throws IOException {
		// Casting a value of any other type throws ClassCastException.
		a(out, (Time) value);		
	}
   
}
