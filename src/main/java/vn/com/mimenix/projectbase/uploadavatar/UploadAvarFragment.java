/*
 * Lets a fragment pick an image, crop it to a square of at most 300 by 300 pixels, and upload it.
 * updateAvatar opens the picker. onActivityResult sends the pick result to beginCrop and the crop
 * result to handleCrop, which passes the cropped file on for upload. The upload runs under a fixed
 * tag while a cancellable progress dialog is shown. Subclasses supply the upload URL and receive
 * successful responses.
 */
package vn.com.mimenix.projectbase.uploadavatar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.android.volley.Response;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import vn.com.mimenix.projectbase.FragmentBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.network.ErrorCode;
import vn.com.mimenix.projectbase.network.VegaJson;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public abstract class UploadAvarFragment extends FragmentBase {
	public static final String UPLOAD_AVATAR_TAG = "avatar_upload";
	public static final int ACTION_PICK_IMAGE = 125;
	public static final int CROP_IMAGE = 126;

	protected String pathImageSelected;

	public void updateAvatar() {

		// Below Ice Cream Sandwich the picker is not opened and nothing happens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			Crop.pickImage(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
			beginCrop(imageReturnedIntent.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, imageReturnedIntent);
		}
	}

	private void beginCrop(Uri source) {
		// Every crop writes to the same cache file, so each new crop replaces the last one.
		Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(),
				"avatar.jpeg"));
		Crop.of(source, destination).asSquare().withMaxSize(300, 300)
				.start(getActivity(), this);
	}

	private void handleCrop(int resultCode, Intent result) {
		// A result that is neither OK nor a crop error, such as a cancelled crop, is ignored
		// without a message.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = Crop.getOutput(result);
			uploadAvartar(new File(uri.getPath()));
		} else if (resultCode == Crop.RESULT_ERROR) {
			getActivityBase().showToast(R.string.have_something_wrong);
		}
	}

	private void uploadAvartar(File file) {
		if (file != null) {
			// This caller always passes 0 as the width.
			String url = getUrlPostAvar(0);
			Response.Listener<VegaJson> reponseListener = new Response.Listener<VegaJson>() {

				@Override
				public void onResponse(VegaJson response) {
					// The dialog is hidden first, so every branch below, including a null
					// response, closes it.
					getActivityBase().hideProgressDialog();
					if (response != null
							&& response.error != ErrorCode.SUCCESS) {
						getActivityBase().showToast(response.getErrorMessage());
					} else if (response != null && response.isSuccess()) {
						onUploadAvarCallBack(response);
					} else {
						getActivityBase().showToast(
								R.string.have_error_when_connect_server);
					}
				}
			};
			PhotoMultipartRequest request = new PhotoMultipartRequest(
					getActivity(), url, reponseListener, file);
			RequestUtil.getInstant().addRequestQueue(request, getActivity(),
					UPLOAD_AVATAR_TAG);

			// Cancelling the dialog cancels the requests queued under the shared upload tag.
			getActivityBase().showProgressDialog(
					getString(R.string.updating_avartar), true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							RequestUtil.getInstant()
									.cancelRequest(UPLOAD_AVATAR_TAG);
						}
					});
		}
	}

	public abstract String getUrlPostAvar(int width);

	public abstract void onUploadAvarCallBack(VegaJson response);
}
