/*
 * Keeps a disk copy of fetched lists by writing each one with Java serialization into a file under
 * the app's cache directory, and reads it back with a matching getter. Paths are built from three
 * roots (news, subject and album under getCacheDir()) plus ids, and each save pairs with a get
 * through the same path. For example, saveNews(5, ...) writes <cache>/news/5/news and getNews(5)
 * reads that file. Saves ignore null or empty lists, and getters fall back to an empty list rather
 * than throwing. Both directions run only when external storage reports mounted.
 */
package cn.ralvirel.yggk.controller.util;

import android.content.Context;
import android.os.Environment;

import cn.ralvirel.yggk.controller.entity.news.Album;
import cn.ralvirel.yggk.controller.entity.news.Section;
import cn.ralvirel.yggk.controller.entity.news.Slide;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.controller.entity.subject.SubjectSection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件缓存类
 */
public class FileCache {
    /**
     * Used only to find the cache directory; every path helper reads getCacheDir() from it on each
     * call.
     */
    Context mContext;
    public FileCache(Context context){
        mContext = context;
    }
    /**
     * 保存头条列表
     */
    public void saveTNews(List<News> list) {
        // Null or empty lists are skipped, so an empty result never overwrites a cached copy
        // already on disk.
        if(list == null || list.size() == 0)
            return;
        // The save runs only when hasSDcard reports mounted storage; otherwise nothing is written
        // and no error is raised.
        if(hasSDcard()){
            try {
                // Headline news live in their own toutiao folder, apart from the numbered channel
                // folders that saveNews uses.
                File cacheDir=new File(getNewsCachePath()+"/toutiao");
                if(!cacheDir.exists()){
                    // mkdirs creates the root and subfolder together on first use; its result is
                    // not checked, so a failure shows up as an exception from the FileOutputStream
                    // below, which the catch prints.
                    cacheDir.mkdirs();
                }
                // Opening the stream truncates any earlier cache file. If writeObject then fails
                // halfway, the file is left partial, the matching getter cannot read it, and that
                // getter returns an empty list.
                FileOutputStream fos = new FileOutputStream(cacheDir.getAbsolutePath()+"/"+"news");
                try {
                    // Writing needs the list and every element to be Serializable; a
                    // NotSerializableException lands in the catch below and is only printed.
                    ObjectOutputStream  oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                    // Closing oos also closes fos; the finally still closes fos when writeObject
                    // throws, and closing it a second time has no effect.
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            };
        }
    }
    /**
     * 缓存新闻
     */
    public void saveNews(int id, List<News> list) {
        if(list == null || list.size() == 0)
            return;
        if(hasSDcard()){
            try {
                // Each channel id gets its own folder, e.g. id 5 gives <cache>/news/5/news, which
                // getNews(5) reads back.
                File cacheDir=new File(getNewsCachePath()+"/"+id);
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(cacheDir.getAbsolutePath()+"/"+"news");
                try {
                    ObjectOutputStream  oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            };
        }
    }
    
    /**
     * 保存栏目列表
     */
    public void saveSection(List<Section> list) {
        if(list == null || list.size() == 0)
            return;
        if(hasSDcard()){
            try {
                File cacheDir=new File(getNewsCachePath());
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                // The section list sits directly in the news root, next to the numbered channel
                // folders and the toutiao folder.
                FileOutputStream fos = new FileOutputStream(cacheDir.getAbsolutePath()+"/"+"section");
                try {
                    ObjectOutputStream  oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            };
        }
    }
    /**
     * 缓存幻灯片
     */
    public void saveSlide(int id, List<Slide> list) {
        if(list == null || list.size() == 0)
            return;
        if(hasSDcard()){
            try {
                // Slides share the numbered channel folder with saveNews but use the file name
                // slide, so both caches for one channel exist side by side.
                File cacheDir=new File(getNewsCachePath()+"/"+id);
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(cacheDir.getAbsolutePath()+"/"+"slide");
                try {
                    ObjectOutputStream  oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            };
        }
    }
    /**
     * 专题列表
     */
    public void saveSubject(List<Subject> list) {
        if(list == null || list.size() == 0)
            return;
        if(hasSDcard()){
            try {
                File cacheDir=new File(getSubjectCachePath());
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                // The topic list is stored at <cache>/subject/subject.
                FileOutputStream fos = new FileOutputStream(cacheDir.getAbsolutePath()+"/"+"subject");
                try {
                    ObjectOutputStream  oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            };
        }
    }
    /**
     * 专题栏目列表
     */
    public void saveSubjectSection(List<SubjectSection> list,int id) {
        if(list == null || list.size() == 0)
            return;
        if(hasSDcard()){
            try {
                // Sections of topic id are written to <cache>/subject/<id>/section;
                // getSubjectSection(id) reads the same file.
                File cacheDir=new File(getSubjectCachePath()+"/"+id);
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(cacheDir.getAbsolutePath()+"/"+"section");
                try {
                    ObjectOutputStream  oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            };
        }
    }
    /**
     * Caches one section's news inside its topic's folder, in a file named by the section id:
     * sectionId 7 and subjectId 3 give <cache>/subject/3/7, read back by getSubjectNews(7, 3).
     */
    public void saveSubjecNews(List<News> list, int sectionId, int subjectId) {
        if(list == null || list.size() == 0)
            return;
        if(hasSDcard()){
            try {
                File cacheDir=new File(getSubjectCachePath()+"/"+subjectId);
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(cacheDir.getAbsolutePath()+"/"+sectionId);
                try {
                    ObjectOutputStream  oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            };
        }
    }
    /**
     * Albums are stored flat: each album id is a file directly under <cache>/album, with no
     * subfolder.
     */
    public void saveAlbum(List<Album> list, int id) {
        if(list == null || list.size() == 0)
            return;
        if(hasSDcard()){
            try {
                File cacheDir=new File(getAlbumCachePath());
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(cacheDir.getAbsolutePath()+"/"+id);
                try {
                    ObjectOutputStream  oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            };
        }
    }
    /**
     * Starts from an empty list, which is returned unchanged when storage is unmounted, the file
     * is missing or reading fails.
     */
    public List<SubjectSection> getSubjectSection(int id){
        List<SubjectSection> list = new ArrayList<SubjectSection>();
        if(hasSDcard()){
            try {
                File cacheFile = new File(getSubjectCachePath()+"/"+id+"/section");
                if(cacheFile.exists()){
                    FileInputStream fis = new FileInputStream(cacheFile);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        // The cast checks only that the object is a List; because of erasure the
                        // element type is not checked here. A non-List object throws
                        // ClassCastException, which the catch turns into the empty-list result.
                        list = (List<SubjectSection>)ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    /**
     * Uses the same argument order (sectionId, subjectId) as saveSubjecNews and the same
     * <cache>/subject/<subjectId>/<sectionId> path.
     */
    public List<News> getSubjectNews(int sectionId,int subjectId){
        List<News> list = new ArrayList<News>();
        try {
            // The storage check sits inside the try here, unlike getSubjectSection; either way an
            // unmounted state yields the empty list.
            if(hasSDcard()){
                File cacheFile = new File(getSubjectCachePath()+"/"+subjectId+"/"+sectionId);
                if(cacheFile.exists()){
                    FileInputStream fis = new FileInputStream(cacheFile);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        list = (List<News>)ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Reads <cache>/news/section, the file saveSection writes.
     */
    public List<Section> getSection(){
        List<Section> list = new ArrayList<Section>();
        if(hasSDcard()){
            try {
                File cacheFile = new File(getNewsCachePath()+"/section");
                if(cacheFile.exists()){
                    FileInputStream fis = new FileInputStream(cacheFile);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        list = (List<Section>)ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * Reads the headline cache at <cache>/news/toutiao/news written by saveTNews.
     */
    public List<News> getTNews(){
        List<News> list = new ArrayList<News>();
        try {
            if(hasSDcard()){
                File cacheFile = new File(getNewsCachePath()+"/toutiao"+"/news");
                if(cacheFile.exists()){
                    FileInputStream fis = new FileInputStream(cacheFile);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        list = (List<News>)ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Reads the per-channel news file that saveNews(id, ...) wrote, or returns the empty list if
     * that channel was never cached.
     */
    public List<News> getNews(int id){
        List<News> list = new ArrayList<News>();
        try {
            if(hasSDcard()){
                File cacheFile = new File(getNewsCachePath()+"/"+id+"/news");
                if(cacheFile.exists()){
                    FileInputStream fis = new FileInputStream(cacheFile);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        list = (List<News>)ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Reads <cache>/news/<id>/slide, written by saveSlide with the same id.
     */
    public List<Slide> getSlide(int id){
        List<Slide> list = new ArrayList<Slide>();
        try {
            if(hasSDcard()){
                File cacheFile = new File(getNewsCachePath()+"/"+id+"/slide");
                if(cacheFile.exists()){
                    FileInputStream fis = new FileInputStream(cacheFile);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        list = (List<Slide>)ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Reads the topic list written by saveSubject from <cache>/subject/subject.
     */
    public List<Subject> getSubject(){
        List<Subject> list = new ArrayList<Subject>();
        try {
            if(hasSDcard()){
                File cacheFile = new File(getSubjectCachePath()+"/"+"subject");
                if(cacheFile.exists()){
                    FileInputStream fis = new FileInputStream(cacheFile);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        list = (List<Subject>)ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Reads the album file that saveAlbum wrote for this id directly under the album root.
     */
    public List<Album> getAlbum(int id){
        List<Album> list = new ArrayList<Album>();
        try {
            if(hasSDcard()){
                File cacheFile = new File(getAlbumCachePath()+"/"+id);
                if(cacheFile.exists()){
                    FileInputStream fis = new FileInputStream(cacheFile);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        list = (List<Album>)ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Compares the external storage state with MEDIA_MOUNTED; any other state, read-only included,
     * makes every save and load skip the disk.
     */
    private static boolean hasSDcard(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }
    
    /**
     * Adding a string to the File from getCacheDir() uses its path, so the result is
     * <cacheDir>/news; the other two helpers differ only in the last segment.
     */
    public String getNewsCachePath(){
        return mContext.getCacheDir()+"/news";
    }
    public String getSubjectCachePath(){
        return mContext.getCacheDir()+"/subject";
    }
    
    public String getAlbumCachePath(){
        return mContext.getCacheDir()+"/album";
    }
}
