/*
 * Main window of the local bill designer. The constructor sets up global UI factories, skins and
 * images, and works out the application folder from where this class was loaded. It then reads the
 * last session from history.properties there and builds a BillMetaLocalResolver and a
 * BillDesignMainPane that fill the frame. As the IDesignCallback, the frame serves the main pane
 * images, folder choosers for loading or creating a configuration, title updates and closing. The
 * configuration path, init status and audited status are written back to history.properties when
 * the main pane lets the window close or when fireClose is called.
 */
package com.vellelia.myerp.billdesignapp;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.bill.ControlInitSetting;
import com.vellelia.myerp.billform.factory.AppletBillFormUIElementFactory;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billui.factory.AppletBillUIElementFactory;
import com.vellelia.myerp.billui.factory.BillUIFactory;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.domformat.AttrSortConfig;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillDesignerLocalConfigResolver;
import com.vellelia.myerp.core.BillMetaLocalResolver;
import com.vellelia.myerp.exception.BKException;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * 单据设计主窗体
 */
public class BillDesignFrame extends JFrame implements IDesignCallback
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Assigned near the end of the constructor; loadConfig, newConfig and saveHistory read its
     * config path.
     */
    private BillMetaLocalResolver _resolver = null;
    private BillDesignMainPane _mainPane = null;
    /**
     * Folder from getAppPath, in which both history.properties and attrsort.txt are looked up.
     */
    private String _appPath = null;
    /**
     * Last configuration folder read from history. It stays null if the history file cannot be
     * read.
     */
    private String _configPath = null;
    
    private static final String HISTORY_CONFIG = "history";
    
    public BillDesignFrame(String title)
    {
        super(title);
        
        // The version strings are compared character by character, not numerically. For example,
        // "1.5.0_22" is lower at the third character ('5' before '6'), so the warning is shown.
        if (System.getProperty("java.version").compareToIgnoreCase("1.6.0_14") < 0) {
        	JOptionPaneEx.showMessageDialog(this, "您的JRE版本过低,建议更新至1.6.0_14以上版本");
        }
        
        BillUIFactory.setInstance(new AppletBillUIElementFactory());
        BillFormFactory.setInstance(new AppletBillFormUIElementFactory());
        App.setEnableLang(false);
        
        SkinManagerFacade.init();
        
        DesignerImageBroker.initForm();
        DesignerImageBroker.initMgt();
        DesignerImageBroker.initPush();
        
        // Must precede loadHistory and the resolvers below, which all build paths from _appPath.
        _appPath = getAppPath( BillDesignFrame.class );
        
        loadHistory();
        BillDesignerLocalConfigResolver appConfigResolver = new BillDesignerLocalConfigResolver(_appPath);
        
        ControlInitSetting.init(appConfigResolver);
        
        App.init4BillDesigner(_resolver);
        
        // Fixed default folder, replaced by the path from history when a non-empty one was read.
        String configPath = "D:\\Config";
        if (_configPath != null && (! _configPath.isEmpty())) {
        	configPath = _configPath;
        }
        
        
        AttrSortConfig config = new AttrSortConfig();
        // If attrsort.txt is missing, only the stack trace is printed, and the config that was
        // never read is still passed on.
        try {
			config.read(new FileInputStream(FilePathIngoreCase.getPath(_appPath+File.separatorChar+"attrsort.txt")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        DomAttributeSortPersist persist = new DomAttributeSortPersist(config);
        
        // Built only after the config path is settled; the main pane receives this frame as its
        // callback.
        _resolver = new BillMetaLocalResolver(_appPath, configPath, persist);
        _mainPane = new BillDesignMainPane(this, _resolver);
        
        add( _mainPane );
        
        addWindowListener( new WindowListener()
        {
            @Override
            public void windowActivated( WindowEvent e )
            {
            }
            
            @Override
            public void windowClosed( WindowEvent e )
            {
            }
            
            // The window closes only when the main pane's onClose returns true, and then history
            // is saved before the process exits. Otherwise the window stays open, because the
            // default close operation below does nothing.
            @Override
            public void windowClosing( WindowEvent e )
            {
                if( _mainPane.onClose() )
                {
                    saveHistory();
                    System.exit( 0 );
                }
            }
            
            @Override
            public void windowDeactivated( WindowEvent e )
            {
            }
            
            @Override
            public void windowDeiconified( WindowEvent e )
            {
            }
            
            @Override
            public void windowIconified( WindowEvent e )
            {
            }
            
            @Override
            public void windowOpened( WindowEvent e )
            {
            }
        } );
        
        
        // 800x600 is the restored size; the frame itself opens maximized.
        setSize( 800, 600 );
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        setExtendedState( MAXIMIZED_BOTH );
        setVisible( true );
        
    }
    
    /**
     * 保存历史状态
     */
    private void saveHistory()
    {
        // Writes the config URL and both status names to history.properties in the application
        // folder, the same file loadHistory reads. Write failures are only printed.
        String basePath = _appPath;
        String fileName = basePath + "/" + HISTORY_CONFIG + ".properties";
        
        Properties props = new Properties();
        
        props.put( "path", _resolver.getConfigURL() );
        props.put("InitStatus", BillDesignSetting.getInitStatus());
        props.put("AuditedStatus", BillDesignSetting.getAuditedStatus());
        
        try
        {
            props.store( new FileOutputStream( FilePathIngoreCase.getPath(fileName) ), "History" );
        }
        catch( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the file saveHistory writes. A status for which StringUtil.isBlankOrStrNull is true
     * falls back to "Init" or "Audited". If the file cannot be opened, the exception comes before
     * any setting changes and _configPath stays null.
     */
    private void loadHistory()
    {
        Properties props = new Properties();
        
        String basePath = _appPath;
        String fileName = basePath + "/" + HISTORY_CONFIG + ".properties";
        
        try
        {
            props.load( new FileInputStream( FilePathIngoreCase.getPath(fileName) ) );
            _configPath = props.getProperty( "path" );
            
            String initStatus = props.getProperty("InitStatus");
            String auditedStatus = props.getProperty("AuditedStatus");
            BillDesignSetting.setInitStatus(StringUtil.isBlankOrStrNull(initStatus) ? "Init" : initStatus);
            BillDesignSetting.setAuditedStatus(StringUtil.isBlankOrStrNull(auditedStatus) ? "Audited" : auditedStatus);
        }
        catch( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
    }

    public static void main( String[] args )
    {
        new BillDesignFrame( "单据设计" );
        
    }
    
    /**
     * Disabled images use the key with a "_disable" suffix, so "save" becomes "save_disable".
     */
    @Override
    public ImageIcon loadImage( String key, boolean enabled )
    {
        String newKey = null;
        
        if( enabled ) newKey = key;
        else
            newKey = key + "_disable";
        
        return DesignerImageBroker.getImage( newKey );
    }
    
    /**
     * Returns null if DesignerImageBroker fails to read the image.
     */
    @Override
    public BufferedImage loadBufferedImage( String key )
    {
        try
        {
            return DesignerImageBroker.loadBufferedImage( key );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * 加载设计配置
     */
    @Override
    public boolean loadConfig()
    {
        // The chooser starts at the current configuration. True is returned only when a chosen
        // folder passes checkConfigPath and the main pane has reloaded, and a cancelled dialog
        // returns false without a message.
        String folderPath = getSelectedFolderPath( true, _resolver.getConfigURL() );

        if( folderPath != null )
        {
            if( checkConfigPath( folderPath ) )
            {
                _resolver.setConfigPath( folderPath );
                _mainPane.load();

                return true;
            }
            else
            {
                JOptionPane.showMessageDialog( this, "" + folderPath + "不是一个有效的配置路径!" );
            }
        }

        return false;
    }
    
    /**
     * A folder counts as a configuration when it has a Module/SCM subfolder, so on Windows
     * D:\Config is checked as D:\Config\Module/SCM/. The path must be non-empty, because its last
     * character is read.
     */
    private boolean checkConfigPath(String path)
    {
        int length = path.length();
        
        if( path.charAt( length - 1 ) != File.separatorChar )
        {
            path = path + File.separatorChar;
        }
        // 标准的配置目录下,应该有一个Module/SCM的子目录
        path = path + "Module/SCM/";
        File file = new File(  FilePathIngoreCase.getPath(path) );
        
        if( file.exists() )
        {
            return true;
        }
        
        return false;
    }

    /**
     * 新建设计配置
     */
    @Override
    public boolean newConfig()
    {
        // Refuses folders that already hold a configuration. Otherwise the main pane creates one
        // there, and only on success is the resolver switched and the UI reloaded. The method
        // returns false on each path.
        String folderPath = getSelectedFolderPath( true );

        if( folderPath != null && folderPath.length() > 0 )
        {
            if( checkConfigPath( folderPath ) )
            {
                JOptionPane.showMessageDialog( this, folderPath + "已经存在配置,不能在些位置新建!" );
            }
            else
            {
                if( _mainPane.createNewConfig( folderPath ) )
                {
                    _resolver.setConfigPath( folderPath );
                    _mainPane.load(); // 重新加载界面数据
                }
            }
        }

        return false;
    }

    private String getSelectedFolderPath( boolean isOpen )
    {
        return this.getSelectedFolderPath( isOpen, null );
    }
    
    private String getSelectedFolderPath( boolean isOpen, String initPath)
    {
        // The initial folder is preselected only if it exists on disk; isOpen picks an open dialog
        // over a save dialog.
        BetterFileChooser fc = new BetterFileChooser();
        fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        
        if (initPath != null) {
        	File file = new File(initPath);
            if (file.exists()) {
            	fc.setSelectedFile(file);
            }
        }
        
        int result = -1;
        
        if( isOpen ) result = fc.showOpenDialog( this );
        else
            result = fc.showSaveDialog( this );
        
        if( result == JFileChooser.APPROVE_OPTION )
        {
            File file = fc.getSelectedFile();
            String path = file.getAbsolutePath();
            
            return path;
        }
        
        return null;
    }

    /**
     * Only disposes the frame; unlike fireClose, it neither saves history nor exits.
     */
    @Override
    public void close( Component pane )
    {
        dispose();
    }
    
    /**
     * 获取应用路径
     */
    public static String getAppPath( Class<?> cls )
    {
        // Finds the folder holding the class's code. The package becomes a slash path, so
        // com.vellelia.myerp.billdesignapp gives com/vellelia/myerp/billdesignapp/, which is
        // looked up as a resource together with BillDesignFrame.class.
        ClassLoader loader = cls.getClassLoader();
        String clsName = cls.getName() + ".class";
        Package pack = cls.getPackage();
        String path = "";
        
        if( pack != null )
        {
            String packName = pack.getName();
            
            // Drops the package name and its dot, leaving the simple class file name.
            clsName = clsName.substring( packName.length() + 1 );
            
            if( packName.indexOf( "." ) < 0 )
            {
                path = packName + "/";
            }
            else
            {
                int start = 0, end = 0;
                end = packName.indexOf( "." );
                while( end != -1 )
                {
                    path = path + packName.substring( start, end ) + "/";
                    start = end + 1;
                    end = packName.indexOf( ".", start );
                }
                path = path + packName.substring( start ) + "/";
            }
        }
        
        URL url = loader.getResource( path + clsName );
        
        String realPath = url.getPath();
        
        // For a jar, the URL path looks like file:/opt/app/x.jar!/com/.../BillDesignFrame.class,
        // and removing the five characters of "file:" leaves /opt/app/x.jar!/com/...
        int pos = realPath.indexOf( "file:" );
        if( pos > -1 )
        {
            realPath = realPath.substring( pos + 5 );
        }
        // Cutting one character before the resource path also drops the separator. The jar case
        // gives /opt/app/x.jar!, and a class folder gives /opt/app/classes.
        pos = realPath.indexOf( path + clsName );
        realPath = realPath.substring( 0, pos - 1 );
        // A trailing "!" marks a jar, so the jar name is cut off, leaving /opt/app.
        if( realPath.endsWith( "!" ) )
        {
            realPath = realPath.substring( 0, realPath.lastIndexOf( "/" ) );
        }
        
        try
        {
            // Undoes URL escaping, such as %20 for spaces.
            realPath = URLDecoder.decode( realPath, "utf-8" );
        }
        catch( Exception e )
        {
            throw BKException.dealEx( e );
        }
        
        return realPath;
    }

	@Override
	public String getAppPath() {
		return _appPath;
	}

	@Override
	public void setDocumentTitle(String title) {
		setTitle("单据设计[" + title + "]");
	}

	@Override
	public boolean isRemoteMode() {
		return false;
	}

	/**
	 * Saves history and exits without asking the main pane's onClose, unlike the window close
	 * path.
	 */
	@Override
	public void fireClose() {
		saveHistory();
		dispose();
		System.exit( 0 );
	}
}
