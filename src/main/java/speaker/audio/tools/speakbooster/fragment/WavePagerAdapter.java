/*
 * Supplies one ViewPager page, a new WaveView tagged "vv_sea", which is added to the container on
 * instantiate and removed on destroy. The page object is the view itself, so isViewFromObject
 * compares by identity.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class WavePagerAdapter extends PagerAdapter {
    private final Context context;

    public WavePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((View) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // With a count of 1 only position 0 is requested; any other position would leave view
        // null.
        if (position == 0 || position == 3) {
            view = new WaveView(context);
            view.setTag("vv_sea");
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
