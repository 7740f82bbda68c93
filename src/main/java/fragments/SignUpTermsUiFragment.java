/*
 * Declares no views or state of its own; subclasses supply mOnAcceptPressed.
 */
package fragments;

/**
 * Terms step UI: accepting is left to the subclass.
 */
abstract class SignUpTermsUiFragment extends BaseFragment {
	protected abstract void mOnAcceptPressed();
}
