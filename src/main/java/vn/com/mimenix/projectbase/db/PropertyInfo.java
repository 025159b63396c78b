/*
 * Marks a field with its column name and DBType. Runtime retention lets reflection read it, and
 * primaryKey defaults to false.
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
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyInfo {
    public abstract String name();
    public abstract SQliteQueryHelper.DBType type();
    public abstract boolean primaryKey() default  false;
}
