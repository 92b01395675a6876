/*
 * Lets the user type a search term, shows matching images in a grid, and returns the tapped
 * image's URL to the calling screen. Each text change goes to the presenter, which waits for
 * typing to pause and then queries the API through the interactor. The presenter then calls the
 * view methods here to toggle the progress bar, the "nothing found" text and the grid contents. A
 * tap on a grid cell reads the URL from that cell's holder tag and passes it through the
 * presenter, which ends the activity with RESULT_OK and the URL under EXTRA_SELECTED_IMAGE_URL;
 * the back button ends it with RESULT_CANCELED instead.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem.searchImage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.velmefen.android.ernaehrungspyramide.BaseActivity;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.pojos.Link;
import de.velmefen.android.ernaehrungspyramide.pojos.NotImplementedException;
import de.velmefen.android.ernaehrungspyramide.retrofit.RestClient;

import java.util.List;

public class ImageSearchActivity extends BaseActivity implements ImageSearchActivityView, TextWatcher, View.OnClickListener {

    /**
     * The result Intent carries the chosen URL under this key, so callers read it back with this
     * same constant.
     */
    public static final String EXTRA_SELECTED_IMAGE_URL = "extra selected image url";

    private EditText etSearchImages;
    private GridView gridViewImages;

    private ProgressBar progressBar;
    private TextView tvNotFound;

    private ImageSearchPresenter presenter;
    private ImagesAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_search_activity);
        setUpUi();

        // The views are bound before the presenter is built, so its callbacks always find the
        // widgets set; the activity serves both as Context and as the view.
        presenter = new ImageSearchPresenterIMPL(this, RestClient.getApiService(this), this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first so that a search still waiting on its delay cannot run
        // against a screen being torn down.
        presenter.onDestroy();
        super.onDestroy();
    }

    private void setUpUi() {
        etSearchImages = findViewById(R.id.etSearchImages);
        gridViewImages = findViewById(R.id.gridViewImages);
        findViewById(R.id.btBack).setOnClickListener(this);
        etSearchImages.addTextChangedListener(this);
        progressBar = findViewById(R.id.progressBar);
        tvNotFound = findViewById(R.id.tvNothingFound);
        // The progress bar starts hidden and is shown only while a search request is in flight.
        hideProgress();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit is forwarded, including clearing the field to empty; the presenter decides
        // whether to search or to empty the grid.
        presenter.afterTextChanged(s.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btBack:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(Throwable error) {
        super.showError(error);
    }

    @Override
    public void showErrorToast(int messageResId) {
        throw new NotImplementedException();
    }

    @Override
    public void showSimpleDismissDialog(int messageResId, CustomSimpleDialogAction dialogAction) {
        throw new NotImplementedException();
    }

    @Override
    public void showSearchedImages(List<Link> list) {
        // The adapter and item click listener are created once, on the first results; later
        // results only swap the adapter's list, so the grid keeps the same adapter.
        if (adapter == null) {
            adapter = new ImagesAdapter(this, list);
            gridViewImages.setAdapter(adapter);
            gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ImagesAdapter.getView stores this holder as the cell's tag and writes the
                    // URL of the position shown into it.
                    ImagesAdapter.ImageViewHolder holder = (ImagesAdapter.ImageViewHolder) view.getTag();
                    presenter.onImageClicked(holder.imageUrl);
                }
            });
        } else {
            adapter.updateItems(list);
        }
    }

    @Override
    public void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag value 0 asks for no special hide behaviour.
        inputManager.hideSoftInputFromWindow(etSearchImages.getWindowToken(), 0);
    }

    @Override
    public void hideNothingFoundText() {
        tvNotFound.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNothingFoundText() {
        tvNotFound.setVisibility(View.VISIBLE);
    }

    @Override
    public void cleanImageList() {
        // Before any search has returned there is no adapter yet, so there is nothing to clear.
        if (adapter != null) {
            adapter.removeAllItems();
        }
    }

    @Override
    public void finishActivityWithReturnParameter(String imageUrl) {
        Intent i = new Intent();
        i.putExtra(EXTRA_SELECTED_IMAGE_URL, imageUrl);
        setResult(RESULT_OK, i);
        finish();
    }

}
