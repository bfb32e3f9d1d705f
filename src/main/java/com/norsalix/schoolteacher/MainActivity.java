package com.norsalix.schoolteacher;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        //the menu stays under the screens that are placed over it: hide it while one is open
        final View menu = findViewById(R.id.menu);
        final FragmentManager fragManager = getSupportFragmentManager();
        fragManager.addOnBackStackChangedListener(() ->
                menu.setVisibility(fragManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
        findViewById(R.id.menuQuestionManagement).setOnClickListener(v -> open(new QuestionManagement()));
        findViewById(R.id.menuOnlineQuiz).setOnClickListener(v -> open(new OnlineQuiz()));
    }

    private void open(Fragment screen) {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragTransaction.replace(R.id.maincontent, screen);
        fragTransaction.addToBackStack(null);
        fragTransaction.commit();
    }
}
