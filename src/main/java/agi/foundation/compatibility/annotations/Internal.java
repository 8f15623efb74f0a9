package agi.foundation.compatibility.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 Marks a type or member that is public only so that other packages of this library can use it;
 it is not part of the supported public interface.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Internal
{
}
