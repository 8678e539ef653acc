/*
 * Pairs a kind code with the object a prompt's outcome should reach; target is untyped, so users
 * cast it by kind.
 */
package biometric;

/** Holds what a biometric prompt reports to: kind says what target is (1 MainActivity, else JsBridge). */
public final class PromptTarget {
    public final int kind;
    public final Object target;

    public PromptTarget(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
