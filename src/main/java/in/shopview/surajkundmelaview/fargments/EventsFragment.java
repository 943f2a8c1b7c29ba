/*
 * Displays a hard-coded festival programme in a RecyclerView under a TabLayout, letting the user
 * switch between the full list and the entries for the current day. onCreateView creates the two
 * lists and the adapter, then calls loadEvents to fill the master list and filterEvents to copy a
 * subset into the list the adapter displays. A tab listener reruns filterEvents with the selected
 * position, so every switch rebuilds the shown rows from the master list. All state lives in this
 * fragment's fields and is rebuilt whenever the view is created.
 */
package in.shopview.surajkundmelaview.fargments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.adapters.EventAdapter;
import in.shopview.surajkundmelaview.models.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class EventsFragment extends Fragment {

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    /**
     * events is the complete programme and is never handed to the adapter; eventsFiltered is the
     * adapter's list, so it must be mutated in place rather than replaced.
     */
    private ArrayList<Event> events,eventsFiltered;
    private LinearLayoutManager linearLayoutManager;
    private EventAdapter eventAdapter;

    public EventsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        tabLayout = view.findViewById(R.id.tabs);
        recyclerView = view.findViewById(R.id.recyclerView);

        // New lists each time the view is built, which discards any programme loaded for an
        // earlier view.
        events = new ArrayList<>();
        eventsFiltered = new ArrayList<>();
        // Created before loadEvents because loadEvents calls notifyDataSetChanged on this adapter
        // at its end; reversing the order would hit a null field.
        eventAdapter = new EventAdapter(getContext(),eventsFiltered);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(eventAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        // loadEvents must run first, since filterEvents only copies from events and would
        // otherwise produce an empty list. The explicit position 0 provides the first list because
        // the listener registered below fires only on later selections.
        loadEvents();
        filterEvents(0);

        // Only selection of a different tab triggers filtering; unselect and reselect callbacks
        // are left empty, so tapping the active tab does not refresh the list.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions count from 0, so passing the position straight through makes the
                // second tab the one that shows everything.
                filterEvents(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        return view;
    }

    /**
     * Builds the master list in the order it will be displayed. Ids are either "0", which
     * filterEvents treats as shown every day, or a dd-MM-yyyy date string that filterEvents
     * compares against today's date. Several entries share one id, so a single day can yield more
     * than one dated row. Color and icon are Android resource ids.
     */
    private void loadEvents(){

        // Emptying the list first makes the method repeatable without doubling the entries.
        events.clear();
        // A single variable is reused, but every block starts with a new Event, so objects already
        // in the list keep their own fields.
        Event event = new Event();
        event.setEvent_id("0");
        event.setEvent_name("Chaupal Live");
        event.setEvent_duration("Everyday");
        event.setEvent_color(R.color.colorFlorist);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);


        event = new Event();
        event.setEvent_id("01-02-2019");
        event.setEvent_name("Witness a Classical on Shivaji Maharaj by \"Ganimi Kawa\".");
        event.setEvent_duration("1st Feb. Friday");
        event.setEvent_color(R.color.colorChemist);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);


        event = new Event();
        event.setEvent_id("02-02-2019");
        event.setEvent_name("Sway to the tunes of famed Bollywood singer Akkankksha");
        event.setEvent_duration("2nd Feb. Saturday");
        event.setEvent_color(R.color.colorElectronics);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("03-02-2019");
        event.setEvent_name("Witness Haryanvi themed cultural Programme and Fashion Show directed by Prop. Rajvir Singh, Dharohar Heritage, Kurukshetra");
        event.setEvent_duration("3rd Feb. Sunday");
        event.setEvent_color(R.color.colorGrocery);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("04-02-2019");
        event.setEvent_name("Jive to the scintillating performances by artists from Thailand");
        event.setEvent_duration("4th Feb. Monday");
        event.setEvent_color(R.color.colorGift);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("05-02-2019");
        event.setEvent_name("Enjoy cultural programme by Rajasthani artists  ");
        event.setEvent_duration("5th Feb. Tuesday");
        event.setEvent_color(R.color.colorSparePart);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("06-02-2019");
        event.setEvent_name("Join the National Day celebration of Sri Lanka with cultural performances");
        event.setEvent_duration("6th Feb. Wednesday \t");
        event.setEvent_color(R.color.colorFabrics);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("07-02-2019");
        event.setEvent_name("Sway to the earthy moves of artists from Maharashtra ");
        event.setEvent_duration("7th Feb. Thursday");
        event.setEvent_color(R.color.colorFlorist);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("08-02-2019");
        event.setEvent_name("Get mesmerized by the performance of famed classical singer Mrs. Malini Awasthy ");
        event.setEvent_duration("8th Feb. Friday");
        event.setEvent_color(R.color.colorFruits);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("09-02-2019");
        event.setEvent_name("Enjoy the flavours of Kavi Sammelan by famous poets co-ordinated by Sardar Manjeet Singh, Poet Surender Sharma, Dr. Surendra Dubey, Suresh Awasthi, Gajender Solanki and Budhi Prakash Dadhich  ");
        event.setEvent_duration("9th Feb. Saturday");
        event.setEvent_color(R.color.colorFabrics);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("10-02-2019");
        event.setEvent_name("Be enthralled by classical dance performance by Ms. Anu Sinha  ");
        event.setEvent_duration("10th Feb. Sunday");
        event.setEvent_color(R.color.colorOther);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("11-02-2019");
        event.setEvent_name("Resonate to the melodious songs of the golden era and Sufi Qawwalis.");
        event.setEvent_duration("11th Feb. Monday \t");
        event.setEvent_color(R.color.colorBook);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);


        event = new Event();
        // This id is the third entry for the same day, so on that day the filtered view shows
        // these three together with the "0" entry, four rows in all.
        event.setEvent_id("11-02-2019");
        event.setEvent_name("Enjoy riveting dance performance by Mrs. Ranju Prasad and Party.");
        event.setEvent_duration("11th Feb. Monday \t");
        event.setEvent_color(R.color.colorBakery);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("11-02-2019");
        event.setEvent_name("Resonate to the melodious songs of the golden era and Sufi Qawwalis.");
        event.setEvent_duration("11th Feb. Monday \t");
        event.setEvent_color(R.color.colorElectronics);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("12-02-2019");
        event.setEvent_name("Groove to the pulse of Rajashthani Folk performers ");
        event.setEvent_duration("12th Feb Tuesday");
        event.setEvent_color(R.color.colorChemist);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        // Shares its id with the entry above, so the filtered view lists both on that day, plus
        // the everyday entry, for three rows.
        event.setEvent_id("12-02-2019");
        event.setEvent_name("Catch the live performance of Sa Re Ga Ma fame singer Dr. Rinku Kalia");
        event.setEvent_duration("12th Feb Tuesday");
        event.setEvent_color(R.color.colorDoctor);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("13-02-2019");
        event.setEvent_name("Soak in the soulful Sufi songs by renowned Punjabi Artists.");
        event.setEvent_duration("13th Feb Wednesday");
        event.setEvent_color(R.color.colorRestaurant);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("14-02-2019");
        event.setEvent_name("Gyrate to the tunes of electrifying performance by Paddy boys Band ");
        event.setEvent_duration("14th Feb. Thursday");
        event.setEvent_color(R.color.colorGrocery);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("15-02-2019");
        event.setEvent_name("Medley of performances by international artists  ");
        event.setEvent_duration("15th Feb. Friday");
        event.setEvent_color(R.color.colorSparePart);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("16-02-2019");
        event.setEvent_name("Experience an eclectic fusion of instruments and classical vocals by Subhash Ghosh ");
        event.setEvent_duration("16th Feb. Saturday");
        event.setEvent_color(R.color.colorGift);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);


        // At this point eventsFiltered has not been filled, so the list on screen changes only
        // when filterEvents runs next.
        eventAdapter.notifyDataSetChanged();
    }

    // Tab 1 shows all events; any other tab shows today's events plus the everyday ones (id "0")
    private void filterEvents(int position){
        // Any position other than 1, including 0 used at startup, takes the date branch.
        if (position == 1){
            eventsFiltered.clear();
            eventsFiltered.addAll(events);

        }else{
            // Today's string comes from the device's default time zone and locale, and the pattern
            // must produce exactly the same text as the ids written in loadEvents, zero padding
            // included, for a dated entry to match.
            eventsFiltered.clear();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String todayId=sdf.format(calendar.getTime());

            // Example: on a day with no matching id, only the "0" entry is kept, giving one row;
            // on the day shared by three entries, four rows are kept, in their original order.
            // Each id must be non-null because the second comparison calls a method on it.
            for (int i=0;i<events.size();i++){
            if (todayId.equalsIgnoreCase(events.get(i).getEvent_id()) || events.get(i).getEvent_id().equalsIgnoreCase("0"))
                eventsFiltered.add(events.get(i));
            }
        }

        // Called after either branch because eventsFiltered was changed in place; without it the
        // RecyclerView would keep showing the previous rows.
        eventAdapter.notifyDataSetChanged();
    }

}
