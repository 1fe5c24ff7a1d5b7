/*
 * Declares one operation that maps a value to another using a TransformContext.
 */
package functional.transform;

import transform.TransformContext;

public interface ValueTransformer {
    Object transform(Object value, TransformContext context);
}
