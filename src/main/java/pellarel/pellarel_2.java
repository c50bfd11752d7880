package pellarel;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ConfigStore;
import unnamed.FileStore;
import unnamed.IconRenderer;
import unnamed.TextRenderer;
import unnamed.HexEditor;

/**
 * Main application MIDlet that manages the hex editor menus and dialogs.
 */
public class pellarel_2 extends MIDlet
        implements CommandListener
{
    public String text ;
    public String textTitle;
    public int stringLength;
    public boolean stringAtCursor;
    public byte[] pending ;
    
    public static Display disp ;
    public int started;
    public List insertMenu ;
    public HexEditor hex ;
    public TextBox tb ;
    public String tValue;
    public String hValue;
    public String dValue;
    public Form searchForm;
    public TextField pT;
    public TextField pH;
    public TextField pD;
    public byte[] find;
    public int matchCount;

    public Form settingsForm;
    public ChoiceGroup fontSizeChoice;
    public ChoiceGroup fontStyleChoice;
    public ChoiceGroup extra;
    public String[] fontSizeNames = {"SIZE_SMALL", "SIZE_MEDIUM","SIZE_LARGE"};
    public String[] fontStyleNames = {"STYLE_BOLD", "STYLE_ITALIC","STYLE_PLAIN","STYLE_UNDERLINED"};
    public static int[] fontSizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
    public static int[] fontStyles = {Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_PLAIN, Font.STYLE_UNDERLINED};
    public static int fontSizeIndex, fontStyleIndex;
    public static boolean[] extraFlags = new boolean[2];
    public String folder;
    public String fileName;
    public Command ok;
    public Command back;
    
    public Command save;
    
    public Command latinToCyrillic = new Command("Abc->Абц", Command.OK, 1);
    public Command cyrillicToLatin = new Command("Абц->Abc", Command.HELP, 1);
    
    public Command engToRus = new Command("Eng->Rus", Command.STOP, 1);
    public Command rusToEng = new Command("Rus->Eng", Command.EXIT, 1);
    public Command textHexDec = new Command("Text-HEX-DEC", Command.ITEM, 1);
    public Command clear = new Command("Очистить", Command.ITEM, 1);
    
    private ConfigStore cfg;

    /**
     * Play predefined alerts depending on success or failure of an operation.
     *
     * @param alerttype value that selects which alert type to play
     * @return {@code true} if the alert was played, {@code false} otherwise
     */
    public boolean zvuk(int alerttype) {
        boolean played = false;
        // Only -1 and 1 play a sound; any other value returns false silently.
        if (alerttype == -1) {
            played = AlertType.ERROR.playSound(disp);
        }
        else if (alerttype == 1) {
            played = AlertType.INFO.playSound(disp);
        }
        return played;
    }
    
    /**
     * Create a new MIDlet and initialise its state, commands and display.
     */
    public pellarel_2 () {
        find = null;
        stringAtCursor = false;
        stringLength = 0;
        text = "";
        textTitle = "Вставить текст" ;
        tValue = "";
        hValue = "";
        dValue = "";
        matchCount = 0 ;
        folder = "";
        fileName = "";
        ok = new Command("OK", Command.SCREEN, 1);
        back = new Command("Назад", Command.BACK, 1);
        save = new Command("Сохранить", Command.CANCEL, 1);
        disp = Display.getDisplay(this);
    }
    
    /**
     * Prepare the main list of menu entries and show the editor canvas.
     */
    public void startApp() throws MIDletStateChangeException {
        // The platform calls startApp again when it resumes the MIDlet after pauseApp; started ==
        // 1 keeps the menu and the editor from being built a second time.
        if (started != 1) {
        started = 1;
        // The order of these entries must match the indices passed to setSelectedIndex in Sprav, 0
        // for "HEX" through 8 for "Дизассемблер".
        insertMenu = new List ("Вставить:",Choice.IMPLICIT);//вызов меню вставки
        insertMenu.append("HEX", null);
        insertMenu.append("Символ", null);
        insertMenu.append("DEC", null);
        insertMenu.append("Текст", null);
        insertMenu.append("Добавить байт", null);
        insertMenu.append("Стереть байт", null);
        insertMenu.append("Позиция", null);
        insertMenu.append("Поиск...", null);
        insertMenu.append("Дизассемблер", null);
        insertMenu.addCommand(ok);
        insertMenu.addCommand(back);
            
            try {
                new TextRenderer();
                hex = new HexEditor(this);
                new IconRenderer();
                cfg = new ConfigStore();
                hex.handleBrowseKey(0);
                disp.setCurrent(hex);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }  
    }


    public static boolean hasFileConnection() {
        boolean available = false;
        try {
            // The presence of either the Siemens or the standard file connection class counts as
            // available; the lookup failure is swallowed.
            Class.forName("com.siemens.mp.io.file.FileConnection");
            available = true;
        } catch (Exception ex) {
        }
        if (!available) {
            try {
                Class.forName("javax.microedition.io.file.FileConnection");
                available = true;
            } catch (Exception ex) {
            }
        }
        return available;
    }
    

    /**
     * Run the garbage collector when the application is paused by the platform.
     */
    public void pauseApp() {
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    /**
     * Nothing to release explicitly, but the lifecycle requires an explicit
     * destroy method.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
    
    /**
     * Translate textual menu commands into navigation actions. Additional
     * labels such as {@code "Oznac"} allow external callers to jump directly to
     * a specific list item.
     */
    public void Sprav(String l, String m1) {
        if (l=="Меню") {
        insertMenu.setCommandListener(this);
        disp.setCurrent(insertMenu);
            
            return ;
        }
        if (l=="Oznac") {
            try {
            // An index that is not a number or is out of range is ignored silently.
            this.insertMenu.setSelectedIndex(Integer.parseInt(m1),true);
            Sprav(this.insertMenu.getString(this.insertMenu.getSelectedIndex()));
            } catch(Exception e) {
                
            }
            
            return ;
        }
    }
    
    /**
     * Display the appropriate form or text box for the currently selected menu
     * item based on the label string.
     */
    public void Sprav(String l) {
        // Labels are compared with ==, so only the same string literals used to fill the list and
        // in the calls here can match; an equal string built at runtime falls through every
        // branch.
        if (l=="HEX") {
        
            this.insertMenu.setSelectedIndex(0,true);
            // The box holds at most two characters, i.e. one hex byte.
            tb = new TextBox("HEX (00-FF)", HexEditor.toHexByte(HexEditor.data[hex.cursorOffset]), 2,TextField.ANY);
            tb.addCommand(ok);
            tb.addCommand(back);
            tb.setCommandListener(this);
            disp.setCurrent(tb);
            return ;
        }
        if (l=="Символ") {
            this.insertMenu.setSelectedIndex(1,true);
            // A 0xD0 or 0xD1 byte is shown together with the next byte as one Cyrillic char.
            if((HexEditor.data[hex.cursorOffset]==(byte)0xD0)|(HexEditor.data[hex.cursorOffset]==(byte)0xD1)) {
                tb = new TextBox("Символ(rus)", "" + HexEditor.toCyrillicChar(HexEditor.data[hex.cursorOffset],
                        HexEditor.data[hex.cursorOffset + 1]), 1,TextField.ANY);
            }
            else {
                tb = new TextBox("Символ", "" + (char)HexEditor.data[hex.cursorOffset], 1,TextField.ANY);
            }
            tb.addCommand(ok);
            tb.addCommand(back);
            tb.setCommandListener(this);
            disp.setCurrent(tb);
            return ;
        }
        if (l=="DEC") {
        
            this.insertMenu.setSelectedIndex(2,true);
            tb = new TextBox("DEC (0-255)", HexEditor.toDecimalByte(HexEditor.data[hex.cursorOffset]), 5,TextField.NUMERIC);
            tb.addCommand(ok);
            tb.addCommand(back);
            tb.setCommandListener(this);
            disp.setCurrent(tb);
            return ;
        }
        if (l=="Текст") {
        
            this.insertMenu.setSelectedIndex(3,true);
            tb = new TextBox(textTitle, text, 1000, TextField.ANY);
            tb.addCommand(ok);
            tb.addCommand(back);
            // extraFlags[0] is the "Перевод" choice and extraFlags[1] is "Транслит", following the
            // append order in the settings form; engToRus and rusToEng need translation,
            // latinToCyrillic and cyrillicToLatin need transliteration.
            if (extraFlags[1]) {
                tb.addCommand(latinToCyrillic);
                tb.addCommand(cyrillicToLatin);
            }
            if (extraFlags[0]) {
                tb.addCommand(engToRus);
                tb.addCommand(rusToEng);
            }
            tb.addCommand(clear);
            tb.setCommandListener(this);
            disp.setCurrent(tb);
            return ;
        }
        if (l=="Добавить байт") {
        
            this.insertMenu.setSelectedIndex(4,true);
            tb = new TextBox("Сколько добавить?", "1", 4,TextField.NUMERIC);
            tb.addCommand(ok);
            tb.addCommand(back);
            tb.setCommandListener(this);
            disp.setCurrent(tb);
            return ;
        }
        if (l=="Стереть байт") {
        
            this.insertMenu.setSelectedIndex(5,true);
            tb = new TextBox("Сколько стереть?", "1", 4,TextField.NUMERIC);
            tb.addCommand(ok);
            tb.addCommand(back);
            tb.setCommandListener(this);
            disp.setCurrent(tb);
            return ;
        }
        if (l=="Позиция") {
        
            this.insertMenu.setSelectedIndex(6,true);
            tb = new TextBox("Выбор позиции", "" + (hex.cursorOffset+1), 8, TextField.NUMERIC);
            tb.addCommand(ok);
            tb.addCommand(back);
            tb.setCommandListener(this);
            disp.setCurrent(tb);
            return ;
        }
        if (l=="Поиск...") {
        
            this.insertMenu.setSelectedIndex(7,true);
            searchForm = new Form("Поиск");
                pT = new TextField("Text:","" + this.tValue,512,TextField.ANY);
                pH = new TextField("HEX:","" + this.hValue,512,TextField.ANY);
                pD = new TextField("DEC:","" + this.dValue,512,TextField.ANY);
                searchForm.append(pT);
                searchForm.append(pH);
                searchForm.append(pD);
                searchForm.addCommand(ok);
                searchForm.addCommand(back);
                if(extraFlags[1]) {
                    searchForm.addCommand(latinToCyrillic);
                    searchForm.addCommand(cyrillicToLatin);            
                }
                searchForm.addCommand(textHexDec);
                searchForm.setCommandListener(this);
            disp.setCurrent(searchForm);
            return ;
        }
        if (l=="Дизассемблер") {
            insertMenu.setSelectedIndex(8,true);
            try {
                hex.openFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hex.handleKey(0);
            disp.setCurrent(hex);
            return ;
        }
        if (l=="n") {
        
            settingsForm = new Form("Настройки");
                pH = new TextField("Текст","" + Integer.toHexString(HexEditor.textColor).toUpperCase(),6,TextField.ANY);
                pD = new TextField("Фон","" + Integer.toHexString(HexEditor.backgroundColor).toUpperCase(),6,TextField.ANY);
                // fontSizeNames and fontStyleNames are display labels parallel to fontSizes and
                // fontStyles; the chosen index is applied through the same position, so each pair
                // must stay in the same order.
                fontSizeChoice = new ChoiceGroup("Размер шрифта",Choice.EXCLUSIVE,fontSizeNames,null);
                fontSizeChoice.setSelectedIndex(fontSizeIndex,true);
                fontStyleChoice = new ChoiceGroup("Стиль шрифта",Choice.EXCLUSIVE,fontStyleNames,null);
                fontStyleChoice.setSelectedIndex(fontStyleIndex,true);
                extra = new ChoiceGroup("Дополнительно",Choice.MULTIPLE);
                    extra.append("Перевод",null);
                    extra.append("Транслит",null);
                    extra.setSelectedFlags(extraFlags);
                settingsForm.append(pH);
                settingsForm.append(pD);
                settingsForm.append(fontSizeChoice);
                settingsForm.append(fontStyleChoice);
                settingsForm.append(extra);
                settingsForm.addCommand(ok);
                settingsForm.addCommand(back);
                settingsForm.setCommandListener(this);
            disp.setCurrent(settingsForm);
            return ;
        }
    }
    
    /**
     * Respond to high-level command events raised by the MIDlet menus.
     */
    public void commandAction(Command c, Displayable d) {
        // Back returns to the editor canvas
        if ((c.equals(back))) {
            disp.setCurrent(hex);
        return;
        }
        
        // The search form is handled before the generic latinToCyrillic and cyrillicToLatin
        // branches below, because the same commands are also on the text box and here they must
        // act on pT.
        if (((d.equals(searchForm)))) {
        //Text-HEX-DEC
        if(c.equals(textHexDec) ) {
            readSearchForm(true);//конвертировать все поля в байты 
            Sprav("Поиск...");
        return;
        }
        //Abc->Абц
        if(c.equals(latinToCyrillic) ) {
            tValue= transliterate(true,pT.getString());
            Sprav("Поиск...");
        return;
        }
        //Абц->Abc
        if(c.equals(cyrillicToLatin) ) {
            tValue= transliterate(false,pT.getString());
            Sprav("Поиск...");
        return;
        }
        //Поиск
        if(c.equals(ok) ) {
            readSearchForm(false);//конвертировать все поля в байты           
            findNext(find);
                searchForm = null;
            disp.setCurrent(hex);
            
        return;
        }
        return;
        }
        
        if (((d.equals(settingsForm)))) {
        //Настройки
            int textColor = getColor(pH.getString(),16);
            int backgroundColor = getColor(pD.getString(),16);
            // A bad colour changes and saves nothing; its alert returns to the form.
            if (disp.getCurrent() instanceof Alert) return;
            HexEditor.textColor = textColor;
            HexEditor.backgroundColor = backgroundColor;
            fontSizeIndex = fontSizeChoice.getSelectedIndex();         
            
            int translation = 0;
            int transliteration = 0;
            fontStyleIndex = fontStyleChoice.getSelectedIndex();
            HexEditor.fontSize = fontSizes[fontSizeIndex];
            HexEditor.fontStyle = fontStyles[fontStyleIndex];
            extra.getSelectedFlags(extraFlags);
            if(extraFlags[0]) translation = 1;
            if(extraFlags[1]) transliteration = 1;
            // The two extra options are stored as 0 or 1.
            ConfigStore.saveConfig(
                    HexEditor.textColor,
                    HexEditor.backgroundColor,
                    fontSizeIndex,
                    fontStyleIndex,
                    translation,
                    transliteration
                );
            hex.layoutFont(HexEditor.viewMode,HexEditor.fontStyle,HexEditor.fontSize );
            disp.setCurrent(hex);
        return;
        }
        
        //Сохранить файл
        if (((c.equals(save)))){
           // An empty name does nothing and leaves the text box on screen; an existing file is
           // never overwritten.
           if(tb.getString().length()>0) {
               if(FileStore.exists(folder+tb.getString())) {
                    hex.showMessage("Уже есть!",0xFF0000);
                    zvuk(-1);
               }
                    else {
                        if(FileStore.writeFile(folder+tb.getString(),HexEditor.data)) {
                hex.showMessage("Новый файл записан",0xFF0000);
            }
                    }
                disp.setCurrent(hex);
        }
        return ;
        }
        //Eng->Rus
        if(c.equals(engToRus) ) {
            // The request runs in its own thread, so that the event thread does not wait for it.
            new Thread() { public void run() {
            text= translator(false,tb.getString());
            Sprav("Текст");
            }}.start();
        return;
        }
        //Rus->Eng
        if(c.equals(rusToEng) ) {
            new Thread() { public void run() {
            text= translator(true,tb.getString());
            Sprav("Текст");
            }}.start();
        return;
        }
        //Abc->Абц
        if(c.equals(latinToCyrillic) ) {
            text= transliterate(true,tb.getString());
            Sprav("Текст");
        return;
        }
        //Абц->Abc
        if(c.equals(cyrillicToLatin) ) {
            text= transliterate(false,tb.getString());
            Sprav("Текст");
        return;
        }
        //Очистить текст
        if(c.equals(clear) ) {
            text = "";
            Sprav("Текст");
        return;
        }


        //Вход в текстовые поля
        if (((d.equals(tb)))) {
            tb.removeCommand(back);
            int al = 0;
            try {
            //В hex-ячейку
        if(insertMenu.getString(insertMenu.getSelectedIndex())=="HEX") {
        String st1 = tb.getString().toUpperCase();
        
            // characters that cannot be hex digits become 0x1E
            for(int i1=0x00; i1<=0x2F; i1++){
                st1 = st1.replace((char)i1,(char)0x1E);
            }
        
            for(int i1=0x47; i1<=0xFF; i1++){
                st1 = st1.replace((char)i1,(char)0x1E);
            }
            st1 = st1.replace((char)64,(char)48);//@ -> 0
            
            // A single digit is read as the low nibble: "A" becomes "0A" = 10, and an empty box
            // stores 0x00. Example: "ff" becomes "FF" = 15*16+15 = 255, stored as byte -1.
            if(st1.length()==1) {
                st1 = "0"+st1;
            }
            else if(st1.length()==0) {
                st1 = "00";                
            }
            HexEditor.data[hex.cursorOffset] = (byte)(HexEditor.hexDigitValue(st1.charAt(0))*16+HexEditor.hexDigitValue(st1.charAt(1)));
            }
        //В позицию
        else if(insertMenu.getString(insertMenu.getSelectedIndex())=="Позиция") {
            // The dialog uses 1-based positions; the value is clamped into 0..data.length-1, so 0
            // or a number past the end lands on the first or last byte.
            al = Integer.parseInt(tb.getString())- 1;
            if (al < 0 ) al = 0;
            else if (al > HexEditor.data.length-1) al = HexEditor.data.length-1;
            hex.cursorOffset = al;
            HexEditor.drawnRow = -1;
            hex.cursorRow = (int)Math.ceil(al/hex.bytesPerRow);
        }
        //В текст или Символ
        else if((insertMenu.getString(insertMenu.getSelectedIndex())=="Текст")|
                (insertMenu.getString(insertMenu.getSelectedIndex())=="Символ")) {
            if(c.equals(ok)) {
            pending = null;
                
                    pending = toUtf8Bytes(tb.getString());
                    
                    if(pending.length!=0) {
                        if(stringAtCursor) {
                            // update the two-byte length prefix of the string
                            al = (int)Math.ceil((int)(pending.length/256));
                            HexEditor.data[hex.cursorOffset-2] = (byte)( al);
                            HexEditor.data[hex.cursorOffset-1] = (byte)(pending.length-(al*256));
                            stringAtCursor = false;
                        }
                        // stringLength is the old byte count and stays 0 when no length prefix was
                        // found, so without a prefix the new bytes are inserted at the cursor rather
                        // than written over existing ones.
                        zamenitj(hex.cursorOffset,stringLength,pending);
                        
                        // Selects the written bytes, from the cursor to the last byte of pending.
                        hex.highlightEnd = hex.cursorOffset+ pending.length-1; 
                        hex.selectionAnchor = hex.cursorOffset;
                        HexEditor.drawnRow = -1;
                        hex.highlighting = true;
                    }
            }
        }
        //В байтовый
        else if(insertMenu.getString(insertMenu.getSelectedIndex())=="DEC") {
            try {
            // The cast keeps the low 8 bits: 300 stores 44 and 255 stores -1 (0xFF). Empty or
            // unparsable input leaves the byte unchanged.
            HexEditor.data[hex.cursorOffset] = (byte)Integer.parseInt(tb.getString());
            } catch(Exception ex) {
            }
        }
        else if((insertMenu.getString(insertMenu.getSelectedIndex())=="Добавить байт")) {
            dobavitj(hex.cursorOffset,Integer.parseInt(tb.getString()));
        } 
        else {
            // Reached for "Стереть байт"; the count is removed starting at the cursor.
            udalitj(hex.cursorOffset,Integer.parseInt(tb.getString()));
        }
            } catch(NumberFormatException ex) {
            // An empty or bad number leaves the data as it was.
            }
        disp.setCurrent(hex);
        return;
        }
        
        if (((d.equals(insertMenu)))) {
            Sprav("Oznac", "" + insertMenu.getSelectedIndex());
        }
        
        
        
    }
    
    /**
     * Translate between Latin and Cyrillic characters using internal lookup
     * tables.
     */
    public static String transliterate( boolean toCyrillic, String input) {
        String out = "";
        String sim = "";
        String[] rus = new String[]{"а","б","в","г","д","э","е","ё","ж","з","и","й","х","к","л",
        "м","н","о","п","р","ш","с","т","у","ф","ч","ц","щ","ъ","ы","ь","ю","я","А","Б",
        "В","Г","Д","Э","Е","Ё","Ж","З","И","Й","Х","К","Л","М","Н","О","П","Р","Ш","С","Т",
        "У","Ф","Ч","Ц","Щ","Ъ","Ы","Ь","Ю","Я"};
        // en and rus are parallel arrays of 66 entries; entry i of one must correspond to entry i
        // of the other, and the loops below depend on the count 66.
        String[] en = new String[]{"a","b","v","g","d","eh","e","jo","zh","z","i","jj","kh","k","l","m",
            "n","o","p","r","sh","s","t","u","f","ch","c","hh","''","y","'","ju","ja","A","B",
            "V","G","D","EH","E","JO","ZH","Z","I","JJ","KH","K","L","M","N","O","P","R","SH",
            "S","T","U","F","CH","C","HH","''","Y","'","JU","JA"};
        for(int a = 0; a < input.length(); a++) {
            int i;
            if(toCyrillic) {
                // a two-letter combination is tried before the single letter
                try {
            // On the last character substring(a,a+2) throws and sim falls back to that single
            // character.
            sim = input.substring(a,a+2);
                } catch(Exception e) {
                if (a == input.length()-1) {
                    sim = input.substring(a,a+1);
                }
                } 
            // Each index is tested for the two-letter match before the single letter, so every
            // digraph such as "sh", "zh", "kh" or "eh" must stay ahead in the tables of the single
            // entry for its first letter; otherwise that letter would match alone.
            for(i = 0; i < 66; i++) {        
            if (sim.equals(en[i])) {
            out += rus[i];
            // Skips the second letter of the matched digraph.
            a++;
        break;
            }
            if(input.substring(a,a+1).equals(en[i])) {
            out += rus[i]; 
        break;
            }        
            }
            }
            else {
            for(i = 0; i < 66; i++) {        
            if ((sim = input.substring(a,a+1)).equals(rus[i])) {
            out += en[i];
        break;
        }
            }
            }
            // characters without a table entry are copied unchanged
            if (i == 66) {
            out += input.substring(a,a+1);
            }
        }
        return out;
    }
    
    /**
     * Request a translation from the remote web service.
     */
    public String translator(boolean toEnglish, String str)
    {
        String url = "";
        String x = "2";
        if (toEnglish) {
        // v=1 asks for Russian to English, and the text is first turned into Latin letters; with
        // v=2 the reply is transliterated back to Cyrillic below.
        x = "1";//Перевод Rus-Eng
        // Russian text is sent in Latin transliteration
            str = transliterate(false,str);
        }
        byte[] b = toUtf8Bytes(str);
        for(int i1=0; i1<b.length; i1++){
            // Spaces become '+' for the query string, Latin letters and digits stay, every other
            // UTF-8 byte is sent as %XX.
            char ch = (char)(b[i1]&0xFF);
            url += (ch==' ')?"+":((ch>='0'&ch<='9')|(ch>='A'&ch<='Z')|(ch>='a'&ch<='z'))?""+ch:"%"+HexEditor.toHexByte(b[i1]);
        }
        String output;
        try{
            InputStream is = null;
            Connection conn = null;
                String response = "";
                try {
                    StreamConnection hc = (StreamConnection) 
                        Connector.open("http://translator.example/t/"
                         + "?v=" + x + "&t=" + url);
                    conn = (Connection) hc;
                    is = ((InputConnection) hc).
                            openInputStream();
                    int ch;
                    while ((ch = is.read()) != -1)
                    {
                        response+=new String(new byte[]{(byte)ch});
                    }
                }
                finally {
                    if (is != null) is.close();
                    if (conn != null) conn.close();
                }
                                        
                // Each byte is turned into a char on its own with the platform default encoding,
                // and the first character of the reply is dropped.
                output = response.substring(1,response.length());
                    if (x=="2") output = transliterate(true,output);
                    // A reply containing "&#" is discarded and the request text is returned
                    // instead, already transliterated when toEnglish is true.
                    if(output.indexOf("&#")!=-1) 
                        output = str;
                
        }catch (Exception exception) {
            // A failed request or an empty reply lands here; the caller then receives this text
            // and the error sound plays.
            output = "Ошибка!";
            zvuk(-1);
        }
        return(output);
    }
    
    public final void loadStringAtCursor() {
        stringLength = 0;
        try {
        // a string is stored as 0x01 followed by a two-byte length
        if(HexEditor.data[hex.cursorOffset-3]==(byte)0x01) {
                    text = "";
            // Example: length bytes 0x01 0x2C give stringLength = 256*1 + 44 = 300. stringLength
            // counts bytes, not chars, and later tells zamenitj how many old bytes the new text
            // replaces.
            stringLength = 256*(HexEditor.data[hex.cursorOffset-2]&0xFF) +(HexEditor.data[hex.cursorOffset-1]&0xFF);
                    for(int a=0; a<stringLength; a++) {
            char mayByte = (char)HexEditor.data[hex.cursorOffset + a];
            // A 0xD0 or 0xD1 lead byte is decoded together with the following byte into one
            // Cyrillic char, and a++ skips that second byte, so text can hold fewer chars than
            // stringLength.
            if ((HexEditor.data[hex.cursorOffset + a] == (byte)0xD0) | (HexEditor.data[hex.cursorOffset + a] == (byte)0xD1)) {
                mayByte = HexEditor.toCyrillicChar(HexEditor.data[hex.cursorOffset + a],
                        HexEditor.data[hex.cursorOffset + a+1]);
                a++;
            }
            text += mayByte;
                    }
            textTitle = "String " + stringLength + " b";
            stringAtCursor = true;
        }
        else {
        text = "";
        textTitle = "Вставить текст";
        }
        } catch (Exception exx) {}
    }
    
    public static byte[] toUtf8Bytes(String inputString) {
        byte[] b = null;
        try{
            // b stays null if the encoding call throws.
            b = inputString.getBytes("UTF-8");
        }catch(Exception ex){

            }
        return b;
    }
    
    
    
    public final void readSearchForm(boolean k) {
        find = null;
        tValue = pT.getString();
        hValue = pH.getString().toUpperCase();
        dValue = pD.getString();

        
        // Only the first non-empty field is used, in the order Text, HEX, DEC. With k set the
        // other two fields are refilled from the resulting bytes; otherwise they are cleared,
        // except that DEC input is always rewritten in normalised form.
        if (tValue.length()!= 0) {
            find = toUtf8Bytes(tValue);
            hValue = ""; dValue = "";
            if (k) {
            for(int a = 0; a < find.length; a++) {
                hValue += HexEditor.toHexByte(find[a]);
            }
            for(int a = 0; a < find.length; a++) {
                dValue += HexEditor.toDecimalByte(find[a]) + " ";
            }
            }
          return; 
        }
        if (hValue.length()!= 0) {
            //01 02 AA BB CC F1 F8
            tValue = ""; dValue = "";
            int it = 0;
            int al1 = 0;
            // Hex digits are read in pairs, so an odd trailing digit is dropped: "0AF" gives the
            // single byte 0x0A.
            find = new byte[(int)(hValue.length()/2)];
            
            do{
                try {
                    find[it] = (byte)(HexEditor.hexDigitValue(hValue.charAt(al1))*16+HexEditor.hexDigitValue(hValue.charAt(al1+1)));
                }
                catch(Exception ex){
                    System.out.println(""+ex);
                }    
                it++; al1 +=2;
                
            } while(it<=find.length);
            if (k) {
                for(int a = 0; a < find.length; a++) {
                    char x = (char)find[a];
                    if (((find[a] == (byte)0xD0) | (find[a] == (byte)0xD1)) & a + 1 < find.length) {
                        x = HexEditor.toCyrillicChar(find[a],find[a+1]);
                        a++;
                    }
                    tValue = tValue + x;
                }
                for(int a = 0; a < find.length; a++) {
                    dValue += HexEditor.toDecimalByte(find[a]) + " ";
                }
            }
        return ; 
        }
        if (dValue.length()!= 0) {
            tValue = ""; hValue = "";
            dValue += " ";
            String byte1 = "";//Цифра
            int it = 0; //Длина массива
            int p = 0;
            byte[] Data2 = new byte[500];
            // A number is stored when a space follows it, and a space is added after the last one.
            // Example: "1 2 255" yields {1, 2, -1}. Data2 holds at most 500 numbers; the index
            // error on any further one is caught and skipped.
            do{
                try {
                    // numbers are separated by spaces
                    if (dValue.charAt(p) != ' ') {
                        byte1 = byte1 + dValue.substring(p,p+1);
                    }
                    
                    else {
                        Data2[it] = (byte)Integer.parseInt(byte1);
                        it++; byte1 = "";
                    }
                }
                catch(Exception ex){
                }
                p++;
                
                
            } while(p<dValue.length());
            find = new byte[it] ;
            for(int a = 0; a < it; a++) {
                find[a] = Data2[a];
            }
            dValue = "";
            
            for(int a = 0; a < find.length; a++) {
                dValue += HexEditor.toDecimalByte(find[a]) + " ";
            }
            if(k) {
            for(int a = 0; a < find.length; a++) {
                char x = (char)find[a];
                
                if (((find[a] == (byte)0xD0) | (find[a] == (byte)0xD1)) & a + 1 < find.length) {
                    x = HexEditor.toCyrillicChar(find[a],find[a+1]);
                    a++;
                }
                tValue = tValue + x;
            }
            
            for(int a = 0; a < find.length; a++) {
                hValue += HexEditor.toHexByte(find[a]);
            }
            }
           
        }
        
    }
    
    public final void findNext(byte[] find) {//Поиск Строки
        // The scan starts one byte past the cursor, so repeating a search moves on to the next
        // occurrence instead of finding the current one again.
        matchCount = 0;
        for(int a=hex.cursorOffset+1; a < HexEditor.data.length; a++) {
            
        
        matchCount = 0;
        if (HexEditor.data[a] == find[0] && a + find.length <= HexEditor.data.length) {
            for(int p=0; p<(find.length); p++) {
                if (HexEditor.data[a+p]== find[p]){
                    matchCount++;
                    continue;
                }
                break;
            }
        }
        if (matchCount == find.length) {
            hex.cursorOffset = a;
            break;
        } 
        }
        if (matchCount>0) {
            hex.cursorRow = (int)Math.ceil(hex.cursorOffset/hex.bytesPerRow);
            hex.highlightEnd = hex.cursorOffset + matchCount-1;
            hex.selectionAnchor = hex.cursorOffset;
            hex.highlighting = true;
        } else {
            hex.highlightEnd = (-1);
        }
        HexEditor.drawnRow = -1;
        return ;
        
    }
    
    
    public void zamenitj(int position,int L1,byte[] pending){//Замена

    
        // The array is resized first so the bytes after the old run keep their place relative to
        // its end; the copy then overwrites exactly pending.length bytes at position. Example: L1
        // = 5 with 3 new bytes removes 2 bytes at position, then writes 3.
        if(L1 > pending.length) {
            udalitj(position,L1-pending.length);
        }
        
        else if(L1 < pending.length) {
            dobavitj(position,pending.length-L1);
        }
        try {
            System.arraycopy(pending, 0, HexEditor.data, position, pending.length);
        } catch(Exception x) {
            
        };
        
    }
    

    public void udalitj(int position,int del) {
        try {
        // HexEditor.data is replaced only after both copies succeed, so a negative del or one that
        // runs past the end leaves the array unchanged.
        byte[] Data2 = new byte[HexEditor.data.length-del];
        
        System.arraycopy(HexEditor.data, 0, Data2, 0, position);
        System.arraycopy(HexEditor.data, position+del, Data2,
                         position, HexEditor.data.length-(position+del));
        HexEditor.data = Data2;
        } 
        catch(Exception e) {
        }
    }
    
    
    public void dobavitj(int position,int del) {
        try {
        // The new array is zero-filled, so the inserted bytes are 0x00; e.g. length 10, position
        // 4, del 2 gives 12 bytes with zeros at 4 and 5. A position outside the array throws
        // before data is replaced.
        byte[] Data2 = new byte[HexEditor.data.length+del];
        
        System.arraycopy(HexEditor.data, 0, Data2, 0, position);
        System.arraycopy(HexEditor.data, position, Data2,
                         position + del, HexEditor.data.length-position);
        HexEditor.data = Data2;
        } catch(Exception e) {
        }
    }
    
    /**
     * Parse a textual color value and display an alert when parsing fails.
     *
     * @param color textual representation of the colour using the supplied
     *              radix
     * @param radix numeric base (e.g. 10 or 16)
     * @return the parsed colour value or {@code 0} when parsing failed
     */
    public final int getColor(String color, int radix) {
        int result = 0;
        try {
            // Parsed as a long and then narrowed, so eight hex digits are accepted: "FFFFFFFF"
            // gives -1.
            result = (int) Long.parseLong(color.trim(), radix);
        }
        catch (NumberFormatException ex) {
            showAlert("Ошибка", "Вы ввели неверное число цвета!", AlertType.ERROR);
        }
        return result;
    }

    /**
     * Display a modal alert dialog to the user.
     *
     * @param title   title displayed on the alert
     * @param message message body that should appear in the dialog
     * @param type    severity of the alert (error, confirmation, etc.)
     */
    private static void showAlert(String title, String message, AlertType type) {
        Alert alert = new Alert(title, message, null, type);
        // Once the alert is dismissed, the display returns to the screen that was current when it
        // was shown.
        disp.setCurrent(alert, disp.getCurrent());
    }
}
