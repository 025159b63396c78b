/*
 * Asks the server whether a newer app build exists and, if the reply says so, shows an update
 * dialog. checkUpdate sends the OS name, the app version and the SDK level to the endpoint named
 * by getAPI, and the listener passes a successful reply to showDialogUpdate. The dialog's update
 * button opens the reply's store URL through gotoStore; when the reply marks the update as
 * required, either button ends the process. The protected methods let a subclass change the
 * endpoint, parameters, dialog title or dialog behaviour.
 */
package vn.com.mimenix.projectbase.checkupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import java.util.LinkedHashMap;

import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.gcm.GcmSharePreferenUtil;
import vn.com.mimenix.projectbase.network.VegaJson;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.LoadObjectListener;
import vn.com.mimenix.projectbase.network.api.NewApiBase;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class CheckUpdateApi {
    public void checkUpdate(final Context ctx, AddRequestTag addRequestTag) {
        NewApiBase<UpdateInfo> api = new NewApiBase<>(getAPI(),UpdateInfo.class,ctx,addRequestTag);
        // The caching flag, listener and parameters are all set before loadObject starts the
        // request, so the request runs with them in place.
        api.needCache = false;
        api.loadObjectListener = new LoadObjectListener<UpdateInfo>() {
            @Override
            public void onStartRequest() {

            }

            @Override
            public void onRequestError(String errorCode) {

            }

            @Override
            public void onFinish(boolean status, final UpdateInfo object, VegaJson json) {
                try {
                    // A dialog appears only when the request succeeded, an object was parsed and
                    // its update flag is true; any other reply leaves the screen unchanged.
                    if(status && object != null && object.update){
                        showDialogUpdate(ctx,object);
                    }
                }catch (Exception ex){

                }
            }
        };
        //PARAM
        api.paras = getParam(ctx);
        api.loadObject();
    }
    protected LinkedHashMap<String,String> getParam(Context ctx){
        // Example: on SDK level 28 with a stored app version of 12, this yields os=Android,
        // app_version=12, os_version=28, kept in that insertion order.
        return RequestUtil.buildPara(ParaItem.buildItem("os","Android"),
                ParaItem.buildItem("app_version",String.valueOf(GcmSharePreferenUtil.getAppVersion(ctx))),
                ParaItem.buildItem("os_version",String.valueOf(Build.VERSION.SDK_INT)));
    }
    protected void showDialogUpdate(final Context ctx, final UpdateInfo updateInfo){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The dialog is not cancellable, so Back or an outside tap cannot close it; the user must
        // pick one of the two buttons.
        builder.setTitle(getTitleUpdateDialog())
                .setMessage(updateInfo.message)
                .setCancelable(false)
                .setNegativeButton(R.string.close_dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For a required update, closing the dialog ends the process instead of
                        // letting the user continue.
                        if(updateInfo.required){
                            System.exit(0);
                        }else{
                            dialog.dismiss();
                        }

                    }
                })
                .setPositiveButton(R.string.do_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoStore(updateInfo.storeUrl,ctx);
                        dialog.dismiss();
                        if(updateInfo.required){
                            System.exit(0);
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
    protected void gotoStore(String url,Context ctx)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            ctx.startActivity(intent);
        }catch (Exception ex){

        }
    }
    protected int getTitleUpdateDialog(){
        return  R.string.have_new_update_dialog_title;
    }
    protected String getAPI(){
        return "checkVersionInfo";
    }

}
