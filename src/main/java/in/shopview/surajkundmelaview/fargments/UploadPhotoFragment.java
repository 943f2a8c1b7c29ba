/*
 * Shows a bottom sheet with a preview of a chosen image and a field for entering tags, then hands
 * the image and tags to the host screen. The caller stores the image URI with setImageUrl before
 * the sheet is shown, and onCreateView reads it back. Each word typed in the field becomes a tag
 * when a space follows it. On upload, the tags are joined into one "#"-prefixed string and passed
 * with the URI to ExploreProductsScreen.uploadCatalog, and the sheet then closes.
 */
package in.shopview.surajkundmelaview.fargments;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import in.shopview.surajkundmelaview.ExploreProductsScreen;
import in.shopview.surajkundmelaview.R;

import java.util.ArrayList;

public class UploadPhotoFragment extends BottomSheetDialogFragment {

    /**
     * Read from the arguments in onCreateView; it is both the preview source and the value handed
     * to the upload call.
     */
    private String imageUrl;
    /**
     * Tags collected so far, without duplicates and in the order they were entered; it starts
     * empty each time the view is created.
     */
    private ArrayList< String> tagsList;

    public static UploadPhotoFragment newInstance() {
        return new UploadPhotoFragment();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.upload_image_bottom_dialog, container, false );
        SimpleDraweeView imageView = view.findViewById( R.id.imageView );
        TextInputEditText tags = view.findViewById( R.id.tags );
        MaterialButton cancel = view.findViewById( R.id.cancel );
        MaterialButton uploadNow = view.findViewById( R.id.uploadNow );
        tagsList = new ArrayList<>();
        // requireArguments throws when no arguments were set, so setImageUrl must be called before
        // the sheet is shown.
        imageUrl = requireArguments().getString( "imageUrl" );
        tags.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                // A trailing space ends a tag; for example typing "clay " adds "clay" and clears
                // the field. Clearing fires this callback again with "", which does not end in a
                // space, so it does not loop. A repeated tag is not added, and the field is then
                // left as typed.
                if ( s.toString().endsWith( " " ) ) {
                    if ( !tagsList.contains( s.toString().trim() ) ) {
                        tagsList.add( s.toString().trim() );
                        Toast.makeText( getContext(),  s.toString().trim() + " added!", Toast.LENGTH_SHORT ).show();
                        tags.setText( "" );
                    }
                }
            }

            @Override
            public void afterTextChanged( Editable s ) {

            }
        } );
        imageView.setImageURI( Uri.parse( imageUrl ) );
        cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dismiss();
            }
        } );

        uploadNow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Concatenates tags without separators between entries; for example
                // ["clay","pots"] gives "#clay#pots", and no tags gives "".
                String tgs = "";
                for ( int i=0; i<tagsList.size(); i++ ) {
                    tgs += "#" + tagsList.get( i );
                }
                ( (ExploreProductsScreen)getActivity() ).uploadCatalog( imageUrl, tgs );
                dismiss();
            }
        } );

  return view;
    }

    public void setImageUrl( String imageUrl ) {
        // kept in the arguments, which the system gives back when it recreates the sheet
        Bundle arguments = new Bundle();
        arguments.putString( "imageUrl", imageUrl );
        setArguments( arguments );
    }
}
