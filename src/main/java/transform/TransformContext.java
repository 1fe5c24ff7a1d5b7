package transform;

/**
 * What a ValueTransformer is given beside the value.
 */
public interface TransformContext {
}
