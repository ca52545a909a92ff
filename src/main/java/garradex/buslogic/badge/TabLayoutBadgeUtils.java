/*
 * Fills in tab custom views that hold an icon, a title and a badge, found by the ids ivTabIcon,
 * tvTabTitle and tvTabBadge. Both methods return without effect when the tab has no custom view,
 * so one must be attached to the tab before they are called.
 */
package garradex.buslogic.badge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import garradex.buslogic.R;

public class TabLayoutBadgeUtils {
    public final static int CUSTOM_TAB_WITH_BADGE = R.layout.customtab_with_badge;

    public static void setTabImageAndText(TabLayout.Tab thisTab, int tabIcon, int tabText, int withColor) {
        View customTab  = thisTab.getCustomView();
        if (customTab != null) {
            ImageView imageViewIcon = customTab.findViewById(R.id.ivTabIcon);
            // tabIcon and tabText are resource ids and withColor is a color int; if the custom
            // view lacks ivTabIcon or tvTabTitle, findViewById returns null and this throws.
            imageViewIcon.setImageResource(tabIcon);
            TextView textViewTitle = customTab.findViewById(R.id.tvTabTitle);
            textViewTitle.setText(tabText);
            textViewTitle.setTextColor(withColor);
        }
    }


    public static void setTabBadgeCount(TabLayout.Tab thisTab, String textToAdd, String contentDescription) {
        View customTab  = thisTab.getCustomView();
        if (customTab != null) {
            TextView textViewBadge = customTab.findViewById(R.id.tvTabBadge);
            if (textViewBadge != null) {
                textViewBadge.setText(textToAdd);
                // Empty text hides the badge and falls back to the tab's own text as description;
                // for example "3" shows the badge and uses contentDescription. A null textToAdd
                // throws here.
                if (textToAdd.equals("")){
                    textViewBadge.setVisibility(View.GONE);
                    customTab.setContentDescription(thisTab.getText());
                } else {
                    textViewBadge.setVisibility(View.VISIBLE);
                    customTab.setContentDescription(contentDescription);
                }
            }
        }
    }

}
