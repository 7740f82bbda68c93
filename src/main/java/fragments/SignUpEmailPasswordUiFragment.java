/*
 * Empty abstract base; inherits all of its behaviour from BaseFragment.
 */
package fragments;

abstract class SignUpEmailPasswordUiFragment extends BaseFragment {

}
