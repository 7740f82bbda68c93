/*
 * An empty abstract layer over BaseFragment with no behaviour of its own.
 */
package fragments;

abstract class SettingsPaymentUiFragment extends BaseFragment {

}
