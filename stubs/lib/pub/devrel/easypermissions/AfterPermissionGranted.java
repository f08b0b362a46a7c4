/*
 * Stand-in for EasyPermissions' AfterPermissionGranted (pub.devrel.easypermissions). The only
 * served version, 3.0.0, is built on androidx, which cannot work beside the support libraries this
 * app uses. Marks the method to run once the permissions of request code value() are granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
