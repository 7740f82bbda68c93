/*
 * Provides the cans-or-bottles sign-up screen: it inflates the layout, binds the two images, and
 * sends each tap through mOnCansSelected or mOnBottlesSelected into the abstract mOnSelected, with
 * true for cans and false for bottles, which subclasses implement.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvemex.budlight.R;

abstract class SignUpCansUiFragment extends BaseFragment
{
    private ImageView mCansIv, mBottlesIv;
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_signup_cans, container, false);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // Views are bound here, after inflation, so every recreated view gets fresh listeners.
        mCansIv               = (ImageView) view.findViewById(R.id.signup_cans_iv);
        mBottlesIv            = (ImageView) view.findViewById(R.id.signup_bottles_iv);
        mCansIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mOnCansSelected();
            }
        });
        mBottlesIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mOnBottlesSelected();
            }
        });
    }

    /**
     * These protected hooks let a subclass intercept one choice while still reaching mOnSelected.
     */
    protected void mOnCansSelected()
    {
        mOnSelected(true);
    }
    
    protected void mOnBottlesSelected()
    {
        mOnSelected(false);
    }
    
    protected abstract void mOnSelected(boolean cans);
}
