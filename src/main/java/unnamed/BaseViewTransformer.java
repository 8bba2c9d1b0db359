package unnamed;

/**
 * Base of the view transformers; ViewTransformer is the one the code has.
 */
public abstract class BaseViewTransformer {
}
