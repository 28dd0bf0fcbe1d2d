/*
 * Supplies a ViewPager with a fixed number of pages built on demand by a PageProvider, using each
 * page view itself as the item key.
 */
package bark.cleaner.n2.h.page;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class PageAdapter extends PagerAdapter {
    public interface PageProvider {
        View getViewPage(int pageIndex);
    }

    private PageProvider provider;
    private int pageCount;

    public PageAdapter(int pageCount, PageProvider provider) {
        this.pageCount = pageCount;
        this.provider = provider;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Called on every instantiation, so the provider must return a view with no parent, as
        // addView rejects one.
        View view = provider.getViewPage(position);

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged recreate every page.
        return POSITION_NONE;
    }
}
