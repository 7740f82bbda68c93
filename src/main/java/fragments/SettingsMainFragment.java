/*
 * A final, empty concrete class; all its behaviour comes from its bases.
 */
package fragments;

public final class SettingsMainFragment extends SettingsMainUiFragment {

}
