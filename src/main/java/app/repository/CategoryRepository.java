/*
 * Reads and inserts Category rows through the CategoryDao taken from the application's DAO session
 * at construction; lists come back in ascending id order.
 */
package app.repository;

import com.ixtafen.learn_to_draw.MyApplication;
import com.ixtafen.learn_to_draw.dao.CategoryDao;

import app.model.Category;

import java.util.List;

public class CategoryRepository {

    private CategoryDao categoryDao;

    public CategoryRepository() {
        categoryDao = MyApplication.getInstance().getDaoSession().getCategoryDao();
    }

    public List loadCategories() {
        return categoryDao.queryBuilder().orderAsc(CategoryDao.Properties.Id).list();
    }

    public long insertCategory(Category selected) {
        return categoryDao.insert(selected);
    }

    /** The id of the stored category with this one's name, inserting it when there is none. */
    public long getOrCreateCategory(Category category) {
        // Matches on primaryText only, so a category that differs just in its other texts still
        // reuses the stored id; when duplicates exist, limit(1) takes one of them.
        Category stored = categoryDao.queryBuilder()
                .where(CategoryDao.Properties.PrimaryText.eq(category.getPrimaryText())).limit(1).unique();
        return stored != null ? stored.getId() : insertCategory(category);
    }

}
