package vn.com.mimenix.projectbase.gcm;

/**
 * 
 * 
 * 1. Tao project tren https://console.developers.google.com/project
 * 
 *	- dang nhap gmail account
 *
 * 
 * 2. Project ID se duoc hien thi o day:
 * - Tu sau project ID chep xuong roi dien ten package vao sau "android;"
 * 
 * 3. Dien cert sha1 vao day. SHA1: Chep bang cert key debug cua may.
 * 
 *
 * 4 Click ENABLE GOOGLE CLOUD MESSAGGING FOR ANDROID .
 * Se tra ve ket qua: 
 * 	1 project ID
 *  1 Server key: copy project ID de dung sau nay de gui message chi ra device cu the.
 *  1 tap app id: la cert sha1:packagename. Copy app_id nay vao ben duoi Manage Your Google Projects de tra xong project va tiep tuc doi ten cacs project khac ( vi khong dien ten project luc dau ), moi dev 1 project
 *  
 * 5. Tao file json google service
 * - TRa ve man hinh service. Chon download .json file
 * 
 * 
 * 6. Copy file google json ay vao trong project ( root )
 * 
 * 
 * 7. Modify project level build.gradle : them gms:google-service:1.0.0-beta4 vao classpath
 * 
 * 8. Add dong nay vao duoi cung
 * apply plugin: 'com.google.gms.google-services'
 * 
 * 9. them dependent, la 1 file trong lib
 * compile 'com.google.android.gms:play-services:5.+'
 *   
 * 10. Them gcm_id la project id, xuat hien o step 2 vao string. goi la "gcm_id".
 * 
 */
public class ReadMe {

}
