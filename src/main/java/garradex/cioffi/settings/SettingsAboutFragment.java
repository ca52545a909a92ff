/*
 * Shows the about screen: it fills in the app's version, opens a legal-notice dialog when the
 * legal text is tapped, and starts an email chooser when the support address is tapped. The
 * version comes from the package manager. The legal dialog is a custom layout whose card animates
 * in when the dialog appears. The OK button animates the card out and dismisses the dialog only
 * once that animation ends.
 */
package garradex.cioffi.settings;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import com.jaouan.revealator.Revealator;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;

public class SettingsAboutFragment extends Fragment
{
    private static final String TAG = SettingsAboutFragment.class.getSimpleName();

    /**
     * Holds the legal dialog built by the latest tap. The OK button's end action dismisses
     * whatever this field points to when the animation finishes.
     */
    private AlertDialog alertLegal;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_about, container, false);

        PackageInfo pInfo;
        try
        {
            // Looks up this app's own package with no extra flags. If the lookup fails, the
            // version view keeps the text from the layout.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // For example, versionName "1.2" with versionCode 7 gives "1.2-7".
            String version = pInfo.versionName + "-" + pInfo.versionCode;
            ((TextView) view.findViewById(R.id.tvAppVersion)).setText(version);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The failure is only logged, and the view is still returned without a version.
            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
        }

        ((TextView) view.findViewById(R.id.tvAboutLegal)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "showNetworkSelectionModeOptions");
                // A new builder, layout and dialog are created on every tap, so nothing from a
                // previous dialog is reused.
                final androidx.appcompat.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                final LayoutInflater factory = LayoutInflater.from(getContext());
                final View dialogLayout = factory.inflate(R.layout.dialog_about_legal, null);

                alertDialog.setView(dialogLayout);

                final CardView revealView = dialogLayout.findViewById(R.id.revealView);

                final Button btnOK = dialogLayout.findViewById(R.id.btnOK);

                final WebView wbLegal = dialogLayout.findViewById(R.id.wbLegal);
                // Pinch zoom is turned on while the on-screen zoom buttons stay hidden.
                wbLegal.getSettings().setBuiltInZoomControls(true);
                wbLegal.getSettings().setDisplayZoomControls(false);
                // Loads the notice from the app's assets folder; the file name comes from a string
                // resource, so it can differ per locale.
                wbLegal.loadUrl("file:///android_asset/" + getString(R.string.legal_file_name));

                btnOK.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The dismiss runs in the end action, so the card finishes collapsing
                        // before the dialog window closes.
                        Revealator.unreveal(revealView).withEndAction(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    alertLegal.dismiss();
                                }
                            })
                            .start();
                    }
                });

                // The dialog must exist before its show listener and window can be set, and both
                // are set before show() so they take effect.
                alertLegal = alertDialog.create();

                alertLegal.setOnShowListener(new DialogInterface.OnShowListener()
                {
                    @Override
                    public void onShow(DialogInterface dialog)
                    {
                        try
                        {
                            // Starts the reveal when the window appears. Any exception from the
                            // animation is logged, and the dialog stays open.
                            Revealator.reveal(revealView).start();
                        } catch (Exception ex)
                        {
                            LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", ex);
                        }
                    }
                });

                Window window = alertLegal.getWindow();
                if (window != null)
                {
                    // A transparent window background replaces the default dialog frame, so only
                    // the card is drawn.
                    ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
                    window.setBackgroundDrawable(color);
                }

                alertLegal.show();
            }
        });

        ((TextView) view.findViewById(R.id.tvSupportEmail)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The "message/rfc822" type limits the chooser to apps that handle email. The
                // recipient and subject come from string resources, and the subject text is also
                // used as the chooser title.
                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("message/rfc822")
                        .addEmailTo(getString(R.string.support_email))
                        .setSubject(getString(R.string.about_subject_support_request))
                        .setChooserTitle(getString(R.string.about_subject_support_request))
                        .startChooser();
            }
        });

        return view;
    }
}
