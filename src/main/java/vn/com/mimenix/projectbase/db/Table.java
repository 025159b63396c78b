/*
 * Marks a class with its table name. Runtime retention lets reflection read it, and @Inherited
 * passes it on to subclasses.
 */
package vn.com.mimenix.projectbase.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    public abstract String name();
}
