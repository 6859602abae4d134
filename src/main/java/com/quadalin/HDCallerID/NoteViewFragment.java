/*
 * Shows each CallNote as a three-line text row: name and number, formatted time, then content.
 * rows is kept index for index in step with notes, so a list position picks the same note in both.
 * A long press deletes that note from CallerDatabase by its time and from both lists.
 */
package com.quadalin.HDCallerID;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadalin.HDCallerID.util.CallerDatabase;
import com.quadalin.HDCallerID.util.DateFormatter;

import java.util.ArrayList;

/**
 * Lists the saved call notes in the order given (newest first); a long press deletes a note.
 */
public class NoteViewFragment extends Fragment implements AdapterView.OnItemLongClickListener {

	ArrayList<CallNote> notes;
	ArrayList<String> rows = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	public NoteViewFragment(ArrayList<CallNote> notes) {
		this.notes = notes;
	}

	/** Used when the settings screen is re-created from saved state; the notes are read again. */
	public NoteViewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the no-argument constructor leaves notes null, and then they are read from
		// CallerDatabase.
		if (notes == null)
			notes = new CallerDatabase(getActivity()).getNotes();
		// Cleared so that creating the view again for the same fragment does not append duplicate
		// rows.
		rows.clear();
		for (CallNote note : notes) {
			rows.add(note.getName() + "  " + note.getNumber() + "\n"
					+ DateFormatter.formatDateTime(Long.valueOf(note.getTime())) + "\n"
					+ note.getContent());
		}
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
		ListView listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		return listView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Removing at the same position from notes and rows keeps them aligned; returning true
		// consumes the long press.
		new CallerDatabase(getActivity()).deleteNote(notes.remove(position).getTime());
		rows.remove(position);
		adapter.notifyDataSetChanged();
		return true;
	}
}
