/*
 * Feeds a list widget with the languages the language manager reports as supported, one row per
 * language with a flag icon, its name and a check mark on the row whose ISO code equals the
 * manager's current code. The language list is fetched once at construction, while the current
 * code is read again each time a row is bound. Rebinding after a language switch therefore moves
 * the check without rebuilding the adapter. Rows are recycled through a holder kept in each view's
 * tag, and getPosForCurrentLang gives the index of the checked row.
 */
package com.garnovan.taxi.android.customer.ux1.uinew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.lang.LangManager;
import com.garnovan.taxi.android.lib.lang.LanguageBean;

import java.util.List;

public class CommonLanguagesListAdapter extends BaseAdapter
{
    /**
     * Fetched once in the constructor and never reloaded; the positions passed to getItem and
     * getView index straight into it.
     */
    private List<LanguageBean> languages;
    private Context ctx;
    private LangManager langManager;

    /**
     * When true, each freshly inflated row gets the light selector background; recycled rows keep
     * what they were given, which stays consistent because the flag is final.
     */
    private final boolean useLighTheme;
    private final SingletonsHolder singletonsHolder;

    public CommonLanguagesListAdapter(SingletonsHolder _singletonsHolder)
    {
        this(_singletonsHolder, false);
    }

    public CommonLanguagesListAdapter(SingletonsHolder _singletonsHolder, boolean _useLighTheme)
    {
        this.singletonsHolder = _singletonsHolder;
        this.useLighTheme = _useLighTheme;

        // The context and language manager are read from the holder here, so the holder must
        // already be populated when the adapter is built.
        ctx = this.singletonsHolder.activityContext;
        langManager = this.singletonsHolder.langManager;
        languages = langManager.getSupportedLanguages();
    }

    @Override
    public int getCount()
    {
        return languages.size();
    }

    @Override
    public LanguageBean getItem(int pos)
    {
        return languages.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        // The position doubles as the id; no stable id exists per language.
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so inflate one and attach a holder so
        // later bindings skip the view lookups.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.common_lang_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            if (useLighTheme)
            {
                holder.panelListItem.setBackgroundResource(R.drawable.common_lang_list_item__light_bgr_sel);
            }
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        String curIsoLang = languages.get(pos).getIso_code();
        // Read on every bind rather than cached, so the check follows the manager's current
        // language.
        boolean isChecked = langManager.getLangIsoCode().equals(curIsoLang);

        int resIDflag = U.getResourceIdForFlagIcon(curIsoLang);
        holder.imageViewFlag.setImageResource(resIDflag);

        holder.textViewLanguageName.setText(languages.get(pos).getLanguage());

        if (isChecked)
        {
            holder.imageViewCheckbox.setImageResource(R.drawable.icon_order_check_yes);

            // Selecting both the panel and the text lets any state-based backgrounds or colors on
            // them show the checked state.
            holder.panelListItem.setSelected(true);
            holder.textViewLanguageName.setSelected(true);
        } else
        {
            holder.imageViewCheckbox.setImageResource(R.drawable.icon_order_check_no);
            holder.imageViewCheckbox.setImageResource(0);

            holder.panelListItem.setSelected(false);
            holder.textViewLanguageName.setSelected(false);
        }

        return convertView;
    }

    /**
     * Linear scan for the first language whose ISO code equals the current one; returns -1 when
     * none matches, e.g. supported codes en and bg with current code de.
     */
    public int getPosForCurrentLang()
    {
        for (int pos = 0; pos < languages.size(); pos++)
        {
            String curIsoLang = languages.get(pos).getIso_code();
            if (langManager.getLangIsoCode().equals(curIsoLang))
            {
                return pos;
            }
        }

        return -1;
    }

    /**
     * Caches the four child views of a row so binding doesn't search the view tree each time.
     */
    private static class ViewHolder
    {
        private View panelListItem;
        private TextView textViewLanguageName;
        private ImageView imageViewFlag;
        private ImageView imageViewCheckbox;

        public ViewHolder(View itemView)
        {
            panelListItem = V.findById(itemView, R.id.panelListItem);
            textViewLanguageName = V.findById(itemView, R.id.textViewLanguageName);
            imageViewFlag = V.findById(itemView, R.id.imageViewFlag);
            imageViewCheckbox = V.findById(itemView, R.id.imageViewCheckbox);
        }
    }
}
