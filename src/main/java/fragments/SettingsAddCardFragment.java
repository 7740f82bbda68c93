/*
 * A final, empty concrete class; all its behaviour comes from its bases.
 */
package fragments;

public final class SettingsAddCardFragment extends SettingsAddCardUiFragment {

}
