package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.reactnativecommunity.cookies.CookieManagerPackage;

import io.branch.rnbranch.RNBranchPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The React packages of the React Native libraries installed from package.json, as React Native's
 * autolinking would generate this class: the core package first, then one per library.
 */
public class PackageList {
    private final Application application;

    public PackageList(Application application) {
        this.application = application;
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new RNBranchPackage(),
                new CookieManagerPackage(),
                new RNDeviceInfo()));
    }
}
