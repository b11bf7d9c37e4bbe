/*
 * Shows the "found" screen: after a short delay the selected headset's line art drops into place
 * with a bounce, and a two-row list offers rating the app through a store link or emailing the
 * team. onViewCreated builds the drop animation once, onResume sets the image and the adapter and
 * starts the drop each time the screen resumes, and onListItemClick acts on the row position.
 * FoundViaSendToneFragment reuses all of this with its own layout.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.abstraction.BaseListFragment;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.general.EmailUtils;
import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;
import com.jalbebex.findmyheadset.utilities.gui.HeadsetLineArtResolver;

public class FoundViaBackTrackFragment extends BaseListFragment
{
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + FoundViaBackTrackFragment.class.getSimpleName();
    /**
     * Milliseconds between onResume and the start of the drop, used with postDelayed.
     */
    private static final long DELAY_OF_DROP_ANIMATION = 500;
    /**
     * In density-independent pixels; onViewCreated multiplies it by the screen density.
     */
    private static final int HEIGHT_OF_DROPPING = 130;
    private static final int DROPPING_ANIMATION_DURATION = 1000;

    /**
     * Must match the number of cases handled in getView and onListItemClick.
     */
    private static final int COUNT_OF_OPTIONS = 2;

    private BounceInterpolator mBounceEffect = new BounceInterpolator();

    private TranslateAnimation mAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.screen_11_2_found_backtrack, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // preparing the dropping animation
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Example: with density 2.0 the image starts 260 px above its resting place and falls back
        // to it.
        float factor = metrics.density;
        float movingPixels = -HEIGHT_OF_DROPPING * factor;

        // TranslateAnimation with plain float arguments uses absolute pixel offsets: the image
        // moves only vertically, from movingPixels to 0.
        mAnimation = new TranslateAnimation(0, 0, movingPixels, 0);
        mAnimation.setDuration(DROPPING_ANIMATION_DURATION);
        mAnimation.setInterpolator(mBounceEffect);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        final Activity activity = getActivity();

        final ImageView image = (ImageView) activity.findViewById(R.id.screen_11_found_HeadsetImage);
        // Hidden until the delayed runnable shows it, so the image is not seen at rest before it
        // drops.
        image.setVisibility(View.INVISIBLE);

        // set the image of selected headset
        if (!SelectedHeadset.isNull())
        {
            int resource = HeadsetLineArtResolver.getDrawableResource(SelectedHeadset.getOrRelaunch(activity));
            image.setImageResource(resource);
        }

        // The strings are resolved once and captured as finals by the anonymous adapter.
        final String rateApp = getString(R.string.screen_11_found_RateApp);
        final String weWantYourStory = getString(R.string.screen_11_found_WeWantToHearYourStory);
        final String sendUsMail = getString(R.string.screen_11_found_SendUsEmail);

        BaseAdapter adapter = new BaseAdapter()
        {
            @Override
            public Object getItem(int position)
            {
                // unused
                return null;
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public int getCount()
            {
                return COUNT_OF_OPTIONS;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parentViewGroup)
            {
                // Positions outside 0 and 1 return null before this placeholder is ever used.
                int resId = -1;

                switch (position)
                {
                    case 0:
                        // Row 0 reuses the More screen's row layout, so its text view is looked up
                        // by that layout's id below.
                        resId = R.layout.screen_10_more_row;
                        break;

                    case 1:
                        resId = R.layout.screen_11_found_row;
                        break;

                    default:
                        return null;
                }

                // use the id to load the XML file
                View view = LayoutInflater.from(activity).inflate(resId, parentViewGroup, false);

                switch (position)
                {
                    case 0:
                        TextView rateAppView = (TextView) view.findViewById(R.id.screen_10_more_row_Text);
                        rateAppView.setText(rateApp);
                        break;

                    case 1:
                        TextView wantsYourStoryView = (TextView) view.findViewById(R.id.screen_11_found_row_Text);
                        TextView sendUsView = (TextView) view.findViewById(R.id.screen_11_found_row_SubText);
                        wantsYourStoryView.setText(weWantYourStory);
                        sendUsView.setText(sendUsMail);
                        break;

                    default:
                        break;
                }
                return view;
            }
        };

        setListAdapter(adapter);

        image.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                image.setVisibility(View.VISIBLE);
                // Cancel and reset let the same animation object start again from the beginning on
                // each resume.
                mAnimation.cancel();
                mAnimation.reset();
                image.startAnimation(mAnimation);
            }
        }, DELAY_OF_DROP_ANIMATION);

    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {

        // The positions match the adapter's rows: 0 rates the app, 1 writes an email.
        switch (position)
        {
            case 0:
                // With no installed app for the store link, the row does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.screen_10_more_GooglePlayRatingForThisAppLink))));
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No app opens the rating link", e);
                }
                break;
            case 1:
                // Passes the team address and three further resource strings to EmailUtils, which
                // starts the mail client.
                EmailUtils.startEmailClient(getActivity(), getString(R.string.screen_10_more_EmailAddressOfFmhsTeam), getString(R.string.screen_11_found_Thanks),
                        getString(R.string.screen_11_found_EmailTextStart), getString(R.string.screen_10_more_SendingEmailChooserText));
                break;

            default:
                break;
        }
    }

    @Override
    public boolean isPersistentHeadsetBarVisible()
    {
        // Unlike the About and FAQ screens, this one keeps the headset bar visible.
        return true;
    }
}
