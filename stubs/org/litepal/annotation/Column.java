// Stand-in for LitePal's org.litepal.annotation.Column (not served by any registry here):
// unique -> UNIQUE, nullable = false -> NOT NULL in the column the stand-in LitePal creates.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    boolean unique() default false;

    boolean nullable() default true;
}
