/*
 * Shows the author and translator list screen: after base setup it puts an AuthorMenuFragment_
 * into the Author_contnet_view container, and the back control closes the screen with a slide
 * animation.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_author)
public class AuthorActivity extends BaseActivity
{
    @Override
    protected void afterInitialize()
    {
        super.afterInitialize();
        // Base setup runs first. The replace swaps out any fragment already in the container, and
        // the fragment is tagged with its class's simple name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.Author_contnet_view, new AuthorMenuFragment_(), AuthorMenuFragment_.class.getSimpleName())
                .commit();
    }

    @Override
    protected boolean preInitialize()
    {
        super.preInitialize();
        return true;
    }

    @Click(R.id.back)
    protected void backClicked(){
        this.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
