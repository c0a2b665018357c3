package app.repository;

import app.database.AppDatabase;
import com.ixtafen.learn_to_draw.dao.CategoryDao;

import app.model.Category;

import java.util.List;

public class CategoryRepository {

    private CategoryDao categoryDao;

    public CategoryRepository() {
        categoryDao = AppDatabase.getDaoSession().getCategoryDao();
    }

    public List loadCategories() {
        return categoryDao.queryBuilder().orderAsc(CategoryDao.Properties.Id).list();
    }

    public long insertCategory(Category selected) {
        return categoryDao.insert(selected);
    }

}
