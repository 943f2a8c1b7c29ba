/*
 * Shows a fixed festival programme in a RecyclerView, with a TabLayout above it that switches
 * between two views of the same data. onCreateView wires the views, fills the master list events
 * through loadEvents, then copies a subset into eventsFiltered, the list the EventAdapter was
 * built with, through filterEvents. Each tab selection reruns filterEvents with the tab's
 * position, so the rows shown are always rebuilt from events rather than from what is currently
 * displayed. Both lists belong to this fragment and are recreated each time its view is created.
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

public class EventFragmentNew extends Fragment {

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    /**
     * events holds every entry from loadEvents and is never given to the adapter; eventsFiltered
     * is the adapter's list, so after construction it is only cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<Event> events,eventsFiltered;
    private LinearLayoutManager linearLayoutManager;
    private EventAdapter eventAdapter;

    public EventFragmentNew() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        tabLayout = view.findViewById(R.id.tabs);
        recyclerView = view.findViewById(R.id.recyclerView);

        // Fresh lists on every view creation, so a recreated view starts empty and loadEvents
        // rebuilds the programme.
        events = new ArrayList<>();
        eventsFiltered = new ArrayList<>();
        // The adapter must exist before loadEvents runs, because loadEvents ends by calling
        // notifyDataSetChanged on it and would throw on a null adapter.
        eventAdapter = new EventAdapter(getContext(),eventsFiltered);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(eventAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Order matters: filterEvents reads events, so calling it before loadEvents would show
        // nothing. Position 0 gives the date-matched view here because the listener below reacts
        // only to tab selections made later.
        loadEvents();
        filterEvents(0);

        // Only onTabSelected acts; reselecting the current tab does nothing, so the filter is
        // recomputed only when switching tabs.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // getPosition is zero-based, so position 1 is the second tab.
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
     * Fills events with a fixed list in display order. Each id is either "0", marking an entry
     * shown on every day, or a date in the same dd-MM-yyyy pattern filterEvents uses for today,
     * which is how an entry is tied to a day. Color and icon hold resource ids from R, not raw
     * values.
     */
    private void loadEvents(){

        // Clearing first keeps a repeated call from duplicating every entry.
        events.clear();
        // The variable is reused, but each block assigns a new Event before setting fields, so
        // entries already added are not overwritten.
        Event event = new Event();
        event.setEvent_id("0");
        event.setEvent_name("Chaupal Live");
        event.setEvent_duration("Everyday");
        event.setEvent_color(R.color.colorFlorist);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);


        event = new Event();
        event.setEvent_id("01-02-2020");
        event.setEvent_name("Riveting ‘Mughlai Kathak’ solo performance by Devendra Manglamukhi of Jaipur.");
        event.setEvent_duration("1st sat Saturday");
        event.setEvent_color(R.color.colorChemist);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);


        event = new Event();
        event.setEvent_id("02-02-2020");
        event.setEvent_name("Fashion show ‘Ferghana Fantasy’ by Rítu Beri.");
        event.setEvent_duration("2nd Feb. Sunday");
        event.setEvent_color(R.color.colorElectronics);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("03-02-2020");
        event.setEvent_name("Watch mesmerizing Haryanvi Cultural programme directed by Shri Rajvir Singh, Dharohar Heritage, Kururkshetra.");
        event.setEvent_duration("3rd Feb. Monday");
        event.setEvent_color(R.color.colorGrocery);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("04-02-2020");
        event.setEvent_name("Enjoy a vibrant show by folk dancers from   Himachal Pradesh");
        event.setEvent_duration("4th Feb. Tuesday");
        event.setEvent_color(R.color.colorGift);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("05-02-2020");
        event.setEvent_name("Live performance by famous singer and actress Akanksha Saini");
        event.setEvent_duration("5th Feb. Wednesday");
        event.setEvent_color(R.color.colorSparePart);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("06-02-2020");
        event.setEvent_name("Enthralling musical evening by famous singer Mahua Sen");
        event.setEvent_duration("6th Feb. Thursday \t");
        event.setEvent_color(R.color.colorFabrics);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("07-02-2020");
        event.setEvent_name("Fashion show ‘The Naga Narrative’ by Ritu Beri");
        event.setEvent_duration("7th Feb. Friday");
        event.setEvent_color(R.color.colorFlorist);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("08-02-2020");
        event.setEvent_name("Gyrate to the electrifying Bollywood numbers by Padamjeet Sehrawat ");
        event.setEvent_duration("8th Feb. Saturday");
        event.setEvent_color(R.color.colorFruits);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("09-02-2020");
        event.setEvent_name("Fashion Show ‘Únforgettable Himachal’ by Rítu Beri. ");
        event.setEvent_duration("9th Feb. Sunday");
        event.setEvent_color(R.color.colorFabrics);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("10-02-2020");
        event.setEvent_name("Live performance by Sa Re Ga Ma fame singer - Dr. Rinku Kalia Mesmerizing musical concert by famous folk singer-  Vandana Mishra");
        event.setEvent_duration("10th Feb. Monday");
        event.setEvent_color(R.color.colorOther);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("11-02-2020");
        event.setEvent_name("Scintillating ‘Nritya-Keli Kathak Dance’ by Jayant Kastuar & Group.");
        event.setEvent_duration("11th Feb. Tuesday \t");
        event.setEvent_color(R.color.colorBook);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);


        event = new Event();
        event.setEvent_id("12-02-2020");
        event.setEvent_name("Medley of performance by international troupes.");
        event.setEvent_duration("12th Feb Wednesday");
        event.setEvent_color(R.color.colorChemist);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("13-02-2020");
        event.setEvent_name("Experience an eclectic jazz classical fusion-Nav Swar Ragini by Subhash Ghosh and Shiv Sameer.");
        event.setEvent_duration("13th Feb Thursday");
        event.setEvent_color(R.color.colorRestaurant);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("14-02-2020");
        event.setEvent_name("Delve into soul-stirring ‘Roohdariyan’-Ek Sufiyana Shaam by Rashmi Agarwal.");
        event.setEvent_duration("14th Feb. Friday");
        event.setEvent_color(R.color.colorGrocery);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);

        event = new Event();
        event.setEvent_id("15-02-2020");
        event.setEvent_name("Hasya Kavi Sammelan by Manjit Singh & Party ");
        event.setEvent_duration("15th Feb. Saturday");
        event.setEvent_color(R.color.colorSparePart);
        event.setEvent_icon(R.drawable.ic_events_24px);
        events.add(event);



        // eventsFiltered is still empty at this point, so rows appear only once filterEvents
        // copies entries across.
        eventAdapter.notifyDataSetChanged();
    }

    // Tab 1 shows all events; any other tab shows today's events plus the everyday ones (id "0")
    private void filterEvents(int position){
        if (position == 1){
            eventsFiltered.clear();
            eventsFiltered.addAll(events);

        }else{
            // Today's string uses the device's default time zone and locale, and must match the
            // ids in loadEvents exactly, including zero padding, for any dated entry to be kept.
            eventsFiltered.clear();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String todayId=sdf.format(calendar.getTime());

            // Example: if today formats to the same string as one dated id, the loop keeps that
            // entry plus the "0" entry, giving two rows; on a day with no matching id only the "0"
            // entry remains. Every id must be non-null, since the second test calls a method on
            // it.
            for (int i=0;i<events.size();i++){
            if (todayId.equalsIgnoreCase(events.get(i).getEvent_id()) || events.get(i).getEvent_id().equalsIgnoreCase("0"))
                eventsFiltered.add(events.get(i));
            }
        }

        // Needed after both branches because the list was changed in place; without it the
        // RecyclerView keeps drawing the old rows.
        eventAdapter.notifyDataSetChanged();
    }

}
