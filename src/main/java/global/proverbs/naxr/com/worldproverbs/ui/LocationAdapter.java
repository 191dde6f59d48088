/*
 * Binds each Category to a row that shows its name plus " Proverbs" and the flag drawable at the
 * same index in location_images, using heart_emp when that entry has no value. Tapping a row with
 * no items opens ProverbsListFragment for the whole category. Tapping a row with items shows
 * SubCategoryDialog, and picking one opens ProverbsListFragment with both category and
 * sub-category. Both paths replace R.id.fragment and push onto the back stack, so Back returns to
 * this list. The context must be an Activity that is also a FragmentActivity, since the click
 * paths cast it both ways.
 */
package global.proverbs.naxr.com.worldproverbs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import global.proverbs.naxr.com.worldproverbs.R;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationHolder> {

    private static int debugCount=0;
    public Category selected;
    public TypedArray flagImages;
    private List<Category> categories;
    private Context context;

    public LocationAdapter(Context context, List<Category> categories){
        this.categories=categories;
        this.context=context;
        // Read once here; flag indexes follow list positions, so the array order must match the
        // categories order.
        flagImages=context.getResources().obtainTypedArray(R.array.location_images);
    }

    private Context getContext(){
        return context;
    }

    @Override
    public int getItemCount(){

        return categories.size();

    }

    @Override
    public void onBindViewHolder(LocationHolder viewHolder, final int position){

        // Reassigned on every bind, so this holds the most recently bound category, not the tapped
        // one; the click handler looks its category up again by position.
        selected=categories.get(position);
        viewHolder.proverbText.setText(selected.getName() + " Proverbs");
        // Example: if the entry at position 3 holds no value, row 3 shows heart_emp instead of a
        // flag.
        if (flagImages.hasValue(position)) {
            viewHolder.flagImage.setImageDrawable(flagImages.getDrawable(position));
        } else {
            viewHolder.flagImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.heart_emp));
        }

        System.out.println("--->a-"+ debugCount);
        System.out.println("--->b-"+ position);

        viewHolder.flagRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                Category category=categories.get(position);
                String[] items=category.getItems();

                // Categories with no sub-categories skip the dialog and go straight to the proverb
                // list.
                if(items.length == 0) {

                    ProverbsListFragment fragment = new ProverbsListFragment();
                    Bundle args = new Bundle();
                    args.putString("From_cat", category.getName());
                    // A null Sub_cat reaches ProverbsListFragment as subCategory and is passed on
                    // to queryProverbs.
                    args.putString("Sub_cat", null);
                    fragment.setArguments(args);

                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment, fragment, "sub-fragment");
                    fragmentTransaction.addToBackStack("stacked");
                    fragmentTransaction.commit();

                } else {
                    // SubCategoryDialog is a framework DialogFragment, so it needs the platform
                    // FragmentManager rather than the support one.
                    android.app.FragmentManager fm=((Activity)context).getFragmentManager();
                    SubCategoryDialog fragment = new SubCategoryDialog();
                    Bundle args=new Bundle();
                    args.putStringArray("item_display",items);
                    args.putString("main_category",category.getName());
                    fragment.setArguments(args);
                    fragment.show(fm,"Display-er");
                }
            }
        });
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_proverb,parent,false);
        return new LocationHolder(view);
    }

    /**
     * Reads the labels and category from its arguments in onCreate, which runs before
     * onCreateDialog uses them, so arguments must be set before show.
     */
    public static class SubCategoryDialog extends DialogFragment {

        String category;
        public String[] items;

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);

            if(getArguments() != null){
                items=getArguments().getStringArray("item_display");
                // Falls back to an empty string when main_category is absent.
                category = getArguments().getString("main_category", "");
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){

            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            String title=getResources().getString(R.string.app_name);

            // Create the title for the dialog
            View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_title,null);
            TextView titleText=view.findViewById(R.id.sub_title);
            titleText.setText(category + "\n     Proverbs");
            builder.setCustomTitle(view);

            // The which value is the index of the tapped label in items.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Toast.makeText(getActivity(), category + "-" + items[which], Toast.LENGTH_SHORT).show();

                    //keep performing transaction with sub category selected as argument
                    ProverbsListFragment fragment=new ProverbsListFragment();
                    Bundle args=new Bundle();
                    args.putString("From_cat",category);
                    args.putString("Sub_cat",items[which]);
                    fragment.setArguments(args);

                    // The dialog is framework-based, but the list fragment is a support fragment,
                    // so the host activity's support manager does the replacement.
                    FragmentTransaction fragmentTransaction =
                            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment,fragment,"sub-fragment");
                    fragmentTransaction.addToBackStack("stacked");
                    fragmentTransaction.commit();

                }
            });
            return builder.create();
        }
    }

    /**
     * Looks up the three child views once per inflated row so that rebinding reuses them.
     */
    public class LocationHolder extends RecyclerView.ViewHolder{

        public ImageView flagImage;
        public TextView proverbText;
        public RelativeLayout flagRow;

        public LocationHolder(View itemView){

            super(itemView);

            //populate data containers in each Proverb item
            proverbText = itemView.findViewById(R.id.proverb_text);
            flagImage=itemView.findViewById(R.id.flag_imageView);
            flagRow=itemView.findViewById(R.id.flag_row_item);
        }
    }

}
