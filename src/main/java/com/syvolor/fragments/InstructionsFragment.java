/*
 * Shows one page of instructions, chosen by the position passed to newInstance; positions 0, 1 and
 * 2 each set their own image and text.
 */
package com.syvolor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syvolor.R;
import com.syvolor.activities.BaseFragment;

public class InstructionsFragment extends BaseFragment {

    public static InstructionsFragment instance;
    /**
     * Stores the page index in the arguments, so a recreated fragment shows the same page.
     */
    public static InstructionsFragment newInstance(int position) {
        InstructionsFragment fragment = new InstructionsFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instructions, container, false);
        // getInt returns 0 when the key is missing, which falls to the first page.
        int position = getArguments().getInt("position");
        ImageView instruction_image = rootView.findViewById(R.id.instructions_image);
        TextView instruction_text = rootView.findViewById(R.id.instructions_text);
        TextView instruction_text_2 = rootView.findViewById(R.id.instructions_text_2);

        // Positions 0 and 1 also fill the second text, while position 2 leaves it as the layout
        // defines it. Any other position leaves the whole page as inflated.
        if(position == 0) {
            instruction_image.setImageResource(R.drawable.instructions_image_1);
            instruction_text.setText(getString(R.string.instructions_message_1));
            instruction_text_2.setText(getString(R.string.instructions_message_url));
        }
        else if(position == 1){
            instruction_image.setImageResource(R.drawable.instructions_image_2);
            instruction_text.setText(getString(R.string.instructions_message_2));
            instruction_text_2.setText(getString(R.string.instructions_message_url_2));
        }
        else if(position == 2){
            instruction_image.setImageResource(R.drawable.instructions_image_3);
            instruction_text.setText(getString(R.string.instructions_message_3));
        }
        return rootView;
    }

}
