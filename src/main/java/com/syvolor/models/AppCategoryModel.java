package com.syvolor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of apps on one device, with the apps that belong to it.
 */
public class AppCategoryModel implements Serializable {
    private String categoryName;
    private List<ApplicationModel> applicationModelList = new ArrayList<>();

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void addApp(ApplicationModel applicationModel) {
        applicationModelList.add(applicationModel);
    }

    public List<ApplicationModel> getApplicationModelList() {
        return applicationModelList;
    }
}
