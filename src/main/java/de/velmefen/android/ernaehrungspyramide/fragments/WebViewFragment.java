package de.velmefen.android.ernaehrungspyramide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.lantetra.localify.module.LocalifyModule;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.utils.VersionHelper;

/**
 * Shows an HTML page from the assets under a title. {{VERSION_NUMBER}} and {{YEAR}} in the page
 * are filled in before it is shown.
 */
public class WebViewFragment extends Fragment {
    private static final String ARG_FILE_NAME = "FILE_NAME";
    private static final String ARG_TITLE = "TITLE";

    /**
     * Kept in fields because setPage is called before the view exists, and again on a reused
     * instance before it is shown another time.
     */
    private String fileName;
    private String title;

    public void setPage(String fileName, String title) {
        this.fileName = fileName;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment recreated by the system gets the page back from its saved state.
        if (savedInstanceState != null && fileName == null) {
            setPage(savedInstanceState.getString(ARG_FILE_NAME), savedInstanceState.getString(ARG_TITLE));
        }
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);

        VersionHelper versionHelper = new VersionHelper(getActivity());
        // The asset is read on the calling thread. A missing file surfaces as a RuntimeException
        // from LocalifyModule.
        String html = new LocalifyModule(getActivity()).loadAssetsFile(fileName);
        html = versionHelper.replaceYearInHtml(versionHelper.replaceVersionNumberInHtml(html));
        // The asset folder is the base URL, so relative links and images in the page resolve.
        ((WebView) view.findViewById(R.id.webView)).loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment can show the same page again.
        outState.putString(ARG_FILE_NAME, fileName);
        outState.putString(ARG_TITLE, title);
    }
}
