/*
 * Receives push messages and turns their data payload into system notifications. A payload whose
 * from_chat is "questionsNotification" goes to handleQuestionsNotification and notify, which open
 * a class named in the payload with bundle extras. Every other payload uses notification_id,
 * intent_type and notification_image to choose a fixed screen and either a text or a picture
 * style. Images are downloaded synchronously, and if the download fails, the plain text
 * notification is posted instead. All notifications use one channel id, the default notification
 * sound and auto-cancel.
 */
package in.shopview.surajkundmelaview.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.shopview.surajkundmelaview.ArtistListingScreen;
import in.shopview.surajkundmelaview.ExploreProductsScreen;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.SplashScreen;
import in.shopview.surajkundmelaview.VideoActivity;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MelaViewMessageListener extends FirebaseMessagingService {


    @Override
    public void onMessageReceived( RemoteMessage remoteMessage ) {
        super.onMessageReceived( remoteMessage );
        Map< String, String > data = remoteMessage.getData();
        // The equalsIgnoreCase check is reached only when from_chat is present; the comparison
        // ignores case, and any other from_chat value falls through to the generic path.
        if ( data.get( "from_chat" ) != null ) {
            if ( data.get( "from_chat" ).equalsIgnoreCase( "questionsNotification" ) ) {
                handleQuestionsNotification( data );
                return;
            }
        }

        String id = data.get( "notification_id" );
        if ( id == null || id.isEmpty() ) {
            // Without an id, a random non-negative int is used, so the notification does not
            // replace an earlier one.
            id = String.valueOf( (int)( Math.random() * Integer.MAX_VALUE ) );
        }
        String notificationTitle = data.get( "notification_title" );
        String notificationText = data.get( "notification_text" );
        String intentType = data.get( "intent_type" );
        // A missing or empty intent_type becomes "0", which opens SplashScreen in both send
        // methods.
        if ( intentType == null ) {
            intentType = "";
        }
        if ( intentType.isEmpty() ) {
            intentType = "0";
        }
        String notificationImage = data.get( "notification_image" );

        // No image, an empty image, or the literal "no_image" (in any case) gives a text
        // notification; any other value is treated as a URL to download.
        if ( notificationImage == null ) {
            sendNotification( intentType, Integer.parseInt( id ), notificationTitle, notificationText );
        } else {
            if ( notificationImage.equalsIgnoreCase( "no_image" ) ) {
                sendNotification( intentType, Integer.parseInt( id ), notificationTitle, notificationText );
            } else {
                if ( notificationImage.isEmpty() ) {
                    sendNotification( intentType, Integer.parseInt( id ), notificationTitle, notificationText );
                } else {
                    try {
                        URL url = new URL( notificationImage );
                        // This blocking download is allowed because FirebaseMessagingService calls
                        // onMessageReceived off the main thread.
                        InputStream in = url.openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream( in );
                        in.close();
                        sendImageNotification( intentType, Integer.parseInt( id ), notificationTitle, notificationText, bitmap );
                    } catch ( Exception e ) {
                        e.printStackTrace();
                        sendNotification( intentType, Integer.parseInt( id ), notificationTitle, notificationText );
                    }

                }
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Maps intentType to a target screen: "1" opens ExploreProductsScreen, "2" VideoActivity, "3"
     * ArtistListingScreen, and "0" or any other value SplashScreen. It then posts the notification
     * with an expandable big text body.
     */
    private void sendNotification( String intentType, int id, String textTitle, String textContent ) {
        Intent intent;
        switch ( intentType ) {
            case "0":
                intent = new Intent( MelaViewMessageListener.this, SplashScreen.class );
                break;
            case "1":
                intent = new Intent( MelaViewMessageListener.this, ExploreProductsScreen.class );
                break;
            case "2":
                intent = new Intent( MelaViewMessageListener.this, VideoActivity.class );
                break;
            case "3":
                intent = new Intent( MelaViewMessageListener.this, ArtistListingScreen.class );
                break;
            default:
                intent = new Intent( MelaViewMessageListener.this, SplashScreen.class );
                break;
        }
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        // Using the notification id as the request code gives each notification its own
        // PendingIntent instead of reusing one with an older intent; FLAG_ONE_SHOT lets it be sent
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity( MelaViewMessageListener.this, id, intent, PendingIntent.FLAG_ONE_SHOT );
        Uri uri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        // All three builders in this class use this same channel id string.
        NotificationCompat.Builder builder = new NotificationCompat.Builder( MelaViewMessageListener.this, "in.shopview.melaview.ANDROID" );
        builder.setSmallIcon( R.drawable.ic_notification );
        builder.setContentTitle( textTitle );
        builder.setTicker( textContent );
        builder.setContentText( textContent );
        builder.setAutoCancel( true );
        builder.setSound( uri );
        builder.setContentIntent( pendingIntent );
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle().bigText( textContent );
        builder.setStyle( textStyle );
        NotificationManager manager = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );
        // NotificationManager.notify replaces any visible notification that has the same id.
        manager.notify( id, builder.build() );
    }

    /**
     * Uses the same screen mapping, flags and request code as sendNotification, but shows the
     * downloaded bitmap with BigPictureStyle in place of the big text body.
     */
    private void sendImageNotification( String intentType, int id, String title, String content, Bitmap bitmap ) {
        Intent intent;
        switch ( intentType ) {
            case "0":
                intent = new Intent( MelaViewMessageListener.this, SplashScreen.class );
                break;
            case "1":
                intent = new Intent( MelaViewMessageListener.this, ExploreProductsScreen.class );
                break;
            case "2":
                intent = new Intent( MelaViewMessageListener.this, VideoActivity.class );
                break;
            case "3":
                intent = new Intent( MelaViewMessageListener.this, ArtistListingScreen.class );
                break;
            default:
                intent = new Intent( MelaViewMessageListener.this, SplashScreen.class );
                break;
        }
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        PendingIntent pendingIntent = PendingIntent.getActivity( MelaViewMessageListener.this, id, intent, PendingIntent.FLAG_ONE_SHOT );
        Uri uri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        NotificationCompat.Builder builder = new NotificationCompat.Builder( MelaViewMessageListener.this, "in.shopview.melaview.ANDROID" );
        builder.setSmallIcon( R.drawable.ic_notification );
        builder.setContentTitle( title );
        builder.setTicker( content );
        builder.setContentText( content );
        builder.setAutoCancel( true );
        builder.setSound( uri );
        builder.setContentIntent( pendingIntent );
        NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle().bigPicture( bitmap );
        builder.setStyle( pictureStyle );
        NotificationManager manager = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );
        manager.notify( id, builder.build() );
    }

    /**
     * Prefers the "title" and "text" keys and falls back to the notification_ keys when they are
     * missing or empty. It passes store_id through as the extras string and notification_time as
     * the name of the class to open.
     */
    private void handleQuestionsNotification( Map< String, String > data ) {
        try {
            String title = data.get( "title" );
            if ( title == null ) {
                title = data.get( "notification_title" );
            } else {
                if ( title.isEmpty() ) {
                    title = data.get( "notification_title" );
                }
            }

            String text = data.get( "text" );
            if ( text == null ) {
                text = data.get( "notification_text" );
            } else {
                if ( text.isEmpty() ) {
                    text = data.get( "notification_text" );
                }
            }

            String imageUrl = data.get( "notification_image" );
            String extras = data.get( "store_id" );
            // Whatever this key holds is used as a fully qualified class name by Class.forName in
            // notify.
            String className = data.get( "notification_time" );
            notify( title, text, imageUrl, extras, className );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in default title and text, optionally downloads the image, and builds an intent to the
     * named class with extras from GlobalMethods.getBundleFromString. It posts the notification
     * under a fresh random id, and any exception along the way is caught so that nothing is
     * posted.
     */
    private void notify( String title, String text, String img, String extras, String clazz ) {
        try {
            if ( title == null ) {
                title = "MelaView";
            }
            if ( text == null ) {
                text = "You have a new Notification!";
            }
            Bitmap bitmap = null;
            // Big text is the default; it is replaced below only when a bitmap was actually
            // decoded.
            NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText( text );
            if ( img != null ) {
                if ( !img.isEmpty() ) {
                    try {
                        URL url = new URL( img );
                        InputStream in = url.openStream();
                        bitmap = BitmapFactory.decodeStream( in );
                        in.close();
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
            if ( bitmap != null ) {
                style = new NotificationCompat.BigPictureStyle().bigPicture( bitmap );
            }
            // A fresh random id for every call, so these notifications stack instead of replacing
            // each other.
            int id = (int)( Math.random() * Integer.MAX_VALUE );
            // If clazz is null or names no class on the classpath, this throws and the outer catch
            // skips posting.
            Intent intent = new Intent( MelaViewMessageListener.this, Class.forName( clazz ) );
            intent.putExtras( GlobalMethods.getBundleFromString( extras ) );
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            PendingIntent pendingIntent = PendingIntent.getActivity( MelaViewMessageListener.this, id, intent, PendingIntent.FLAG_ONE_SHOT );
            Uri uri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
            NotificationCompat.Builder builder = new NotificationCompat.Builder( MelaViewMessageListener.this, "in.shopview.melaview.ANDROID" );
            builder.setSmallIcon( R.drawable.ic_notification );
            builder.setContentTitle( title );
            builder.setTicker( text );
            builder.setContentText( text );
            builder.setAutoCancel( true );
            builder.setSound( uri );
            builder.setContentIntent( pendingIntent );
            builder.setStyle( style );
            NotificationManager manager = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );
            manager.notify(  id, builder.build() );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
