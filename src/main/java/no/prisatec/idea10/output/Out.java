package no.prisatec.idea10.output;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * A custom annotation that is typically used with result function parameters.
 *
 * In C++ the parameter would be
 *
 * <code>
 *     &lt;T&gt; result
 * </code>
 *
 * In Java the parameter would be
 *
 * <code>
 *     Reference&lt;T&gt; result
 * </code>
 *
 * In both cases may the Out marker replace the base data type, so that the
 * signature does not reveal the referencing technique.
 *
 *     void somefunction (... <--><T> result ...)
 * or
 *     void somefunction (... <--> Reference&lt;T&gt; result ...)
 *
 * In the other parameters of type references will the reference types still
 * be used:
 *
 *     void somefunction (Reference&lt;T&gt; reference)
 *
 * The annotation does not have any meaning to the compiler, but marks that the function
 * sets a return value. The API will however generally not care if a returning function parameter
 * is not specified as a result. (The only change in C++ is that the result parameter is last.)
 */
@Target(ElementType.PARAMETER)
public @interface Out {

}
