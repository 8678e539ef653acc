/*
 * Unchecked exception that keeps a reference to the fragment it concerns, next to its message.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

/** Excepción ligada a un fragment. */
public final class FragmentException extends RuntimeException {

    public final Fragment fragment;

    public FragmentException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
