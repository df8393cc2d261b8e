package com.zenbefen.android.model.license;

import com.zenbefen.android.AppResources;

import java.util.LinkedList;
import java.util.List;

public final class LibraryList {

    /**
     * Private constructor, because the class is only a holder for the static getAll method.
     */
    private LibraryList() {
    }

    /**
     * Builds a new LinkedList on each call, so callers may sort or edit their copy without
     * affecting later calls.
     */
    public static List<Library> getAll() {
        LinkedList<Library> libraryList = new LinkedList<>();

        // Each entry must pass the title and description ids of the same license, or the displayed
        // name and text will not match.
        libraryList.add(new Library("Android Support", "Copyright (c) 2011 The Android Open Source Project", AppResources.StringIds.license_apache2_title, AppResources.StringIds.license_apache2_description));
        libraryList.add(new Library("Calligraphy", "Copyright (c) 2013 Sam Porter", AppResources.StringIds.license_apache2_title, AppResources.StringIds.license_apache2_description));
        libraryList.add(new Library("MPAndroidChart", "Copyright (c) 2015 Lee Marsh.", AppResources.StringIds.license_apache2_title, AppResources.StringIds.license_apache2_description));
        libraryList.add(new Library("EventBus", "", AppResources.StringIds.license_apache2_title, AppResources.StringIds.license_apache2_description));
        libraryList.add(new Library("Gson Fire", "Copyright (c) 2015 Dana Cole", AppResources.StringIds.license_apache2_title, AppResources.StringIds.license_apache2_description));
        libraryList.add(new Library("JobQueue", "Copyright (c) 2013 Path, Inc.", AppResources.StringIds.license_mit_title, AppResources.StringIds.license_mit_description));
        libraryList.add(new Library("Material Dialogs", "Copyright (c) 2015 Robin Kay Hale.", AppResources.StringIds.license_mit_title, AppResources.StringIds.license_mit_description));
        libraryList.add(new Library("Secure Preferences", "Copyright (c) 2013, Pat Reed, Jamie Stone", AppResources.StringIds.license_apache2_title, AppResources.StringIds.license_apache2_description));
        libraryList.add(new Library("Android Weak Handler", "Copyright (c) 2014 Badoo Development", AppResources.StringIds.license_mit_title, AppResources.StringIds.license_mit_description));
        libraryList.add(new Library("Facebook Android SDK", "Copyright (c) 2014-present, Facebook, Inc. All rights reserved.\n", AppResources.StringIds.license_facebook_title, AppResources.StringIds.license_facebook_description));
        libraryList.add(new Library("Twitter Kit for Android", "", AppResources.StringIds.license_apache2_title, AppResources.StringIds.license_apache2_description));

        // Insertion order is kept, so entries come back in the order they were added.
        return libraryList;
    }

}
