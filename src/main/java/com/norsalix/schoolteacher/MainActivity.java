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
        findViewById(R.id.menuTeacherClasses).setOnClickListener(v -> open(new TeacherClasses()));
        findViewById(R.id.menuStudentAbilities).setOnClickListener(v -> open(new StudentAbilities()));
        findViewById(R.id.menuStudentDelay).setOnClickListener(v -> open(new StudentDelay()));
        findViewById(R.id.menuTeacherSalary).setOnClickListener(v -> open(new TeacherSalary()));
        findViewById(R.id.menuChangePassword).setOnClickListener(v -> open(new ChangePassword()));
        findViewById(R.id.menuFeedback).setOnClickListener(v -> open(new Feedback()));

        //the menu stays under the screens that are placed over it: hide it while one is open
        final View menu = findViewById(R.id.menu);
        final FragmentManager fragManager = getSupportFragmentManager();
        fragManager.addOnBackStackChangedListener(() ->
                menu.setVisibility(fragManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
        findViewById(R.id.menuMessages).setOnClickListener(v -> open(new StudentMessage()));
        findViewById(R.id.menuChallenge).setOnClickListener(v -> open(new Challenge()));
        findViewById(R.id.menuFileManager).setOnClickListener(v -> open(new FileManager()));
    }

    private void open(Fragment screen) {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragTransaction.replace(R.id.maincontent, screen);
        fragTransaction.addToBackStack(null);
        fragTransaction.commit();
    }
}
