/*
 * Builds the login panel and drives sign-in against the server. The constructor reads hardware
 * identifiers with wmic, fills a four-language message table indexed by nhiz (0 Spanish, 1
 * English, 2 French, 3 Basque) and lays out the name and password panel p1, the message labels and
 * the zone button panel p2. If an identifier was found, a background request may prefill a
 * remembered name. The id button sends the credentials and parses the key=value reply into Ekikus
 * statics. On success it swaps p1 for the zone buttons, which report the choice and start the game
 * connection.
 */
package ralnovik.zona;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

import ralnovik.bakar.Hizkuntz;

public class Sarrera extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private final static int ZJAR = 2;				// VERSION ZENBAKIA
	private Process process;
	/**
	 * Two identifier slots: the constructor fills slot 0 from the bios and os serials and slot 1
	 * from the csproduct UUID and the ProcessorId.
	 */
	private String serial[] = {"","",};
	private Map<String,String[]> hiztegisartu = new HashMap<String,String[]>();
	private JLabel iname, iph, jmsg, jmezu, jahaztu, jdownload;
		private JPanel pname, pph; private JTextField jname; private JPasswordField jph;
	private JButton bid, bzonaludo, bzonator, bnotme; private JCheckBox chkeep;
	private JPanel p1, p2;
	/**
	 * nhiz starts at 0, so messages are Spanish until a reply carries hizk; zk comes from the zbk
	 * reply key and is echoed back when a zone is chosen.
	 */
	private String iz, err; private int nhiz = 0, zk;
	private boolean ok;
	/**
	 * Stored credential value returned for a remembered identity; while it is non-null it is sent
	 * in place of hashing the password field.
	 */
	private String ph5=null;
	
	Sarrera() {
		// SERIALA LORTU
		String
			non[] = new String[] {"bios","os","csproduct","cpu"},
			zer[] = new String[] {"serialnumber","serialnumber","UUID","ProcessorId"};
		for(int i=0; i<4; i++)
			try {
				// i/2 maps queries 0 and 1 to slot 0 and queries 2 and 3 to slot 1, so each slot
				// is the concatenation of two values.
				process = Runtime.getRuntime().exec(new String[] {"wmic",non[i],"get",zer[i]});
				process.getOutputStream().close();
				Scanner sc = new Scanner(process.getInputStream());
				// Skips the first token, the column header, then appends only the next
				// whitespace-delimited token. Any failure leaves that part empty; an empty slot 0
				// later skips the remembered-identity lookup.
				sc.next();
				serial[i/2] = serial[i/2]+sc.next();
				sc.close();
			} catch (Exception err) {}
		
		// PRESTATUAK
		hiztegisartu.put("hola", new String[] {"Hola","Hello","Salut","Kaixo"});
		hiztegisartu.put("sys", new String[] {"Error del sistema","System error","Erreur système","Sistemaren akatsa"});
		hiztegisartu.put("cone", new String[] {"La conexión falló","Connection failed","La connexion a échoué","Konexioak huts egin du"});
		hiztegisartu.put("zjar", new String[] {"Hay una nueva versión del programa. Debes descargarlo de nuevo","There is a new version of the program. You must download it again","Version incompatible. Vous devez télécharger à nouveau le programme","Programa deskargatu behar duzu berriro"});
		hiztegisartu.put("izen", new String[] {"Nombre o email incorrecto","Wrong nick or email","Identification incorrecte","Identifikazio okerra"});
		hiztegisartu.put("ph", new String[] {"Contraseña incorrecta","Wrong password","Mot de passe incorrecte","Pasahitza okerra"});
		hiztegisartu.put("zonaludo", new String[] {"Zona Ludo","Ludo Zone","Zone Ludo","Ludo Zona"});
		hiztegisartu.put("zonator", new String[] {"Zona Torneos","Tournaments Zone","Zone Tournois","Txapelketak Zona"});
		hiztegisartu.put("ahaztu", new String[] {"No la recuerdo","I don´t remember","Je l'ai oubliée","Ahaztu dut"});
		hiztegisartu.put("keep", new String[] {"Recordar identificación","Remember identification","Rappeler l'identification","Gorde identifikazioa"});
		hiztegisartu.put("download", new String[] {"Descargar actualización","Download update","Télécharger","Deskargatu"});

		iname =  new JLabel(new ImageIcon(KErab.agif("img/sijar/entrynick.png", true)), JLabel.CENTER);
		iph =  new JLabel(new ImageIcon(KErab.agif("img/sijar/entrypass.png", true)), JLabel.CENTER);
		jname = new JTextField(12); jph = new JPasswordField(12);
		iname.setPreferredSize(new Dimension(25,27));
		iph.setPreferredSize(new Dimension(25,27));
		iname.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
		iph.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
		bid = new JButton(new ImageIcon(KErab.agif("img/sijar/mugi",true)));
		bnotme = new JButton("×");
		bzonaludo = new JButton(); bzonator = new JButton();
		chkeep = new JCheckBox();
		jmsg = new JLabel(" ");
		jmezu = new JLabel(" ");
		jahaztu = new JLabel(" "); jahaztu.setForeground(Color.blue);
		jahaztu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jahaztu.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) { Ekikus.browse("ahaztu"); }
		});
		jdownload = new JLabel(" "); jdownload.setForeground(Color.blue);
		jdownload.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jdownload.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) { Ekikus.browse("jokatu"); }
		});
		
		bid.addActionListener(this);
		
		// Shared by both zone buttons. It disables them and the checkbox so the choice runs once,
		// reports serials, the keep flag and zk on its own thread, then queues saiaKonek on the
		// event thread.
		ActionListener abut = new ActionListener() { public void actionPerformed(ActionEvent e) {
			chkeep.setEnabled(false);
			bzonator.setEnabled(false); bzonaludo.setEnabled(false);		// BUTOIAK EZGAITU
			new Thread(new Runnable() { public void run() {
				KErab.sUrl("naiz2017?serial="+serial[0]
					+(serial[1].length()>0? "&serial2="+serial[1]: "")
					+"&keep="+(chkeep.isSelected()? 1: 0)+"&zk="+zk,false,false);
			} }).start();
			
			// PUTEKIA
			Ekikus.puteki();
			// Choosing the tournaments button resets Ekikus.mak to 0, overriding any value set
			// from the login reply.
			if(e.getSource()==bzonator) Ekikus.mak = 0;
			
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				Ekikus.ek.bb.saiaKonek();
			} });
			
		} };
		
		add(p1 = new JPanel());
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		p1.setLayout(new BoxLayout(p1, BoxLayout.PAGE_AXIS));
		p1.add(pname = new JPanel());
		p1.add(Box.createRigidArea(new Dimension(10,10)));
		p1.add(pph = new JPanel());
		pname.setLayout(new BoxLayout(pname, BoxLayout.LINE_AXIS));
		pph.setLayout(new BoxLayout(pph, BoxLayout.LINE_AXIS));
		pname.add(iname);
		pname.add(jname);
		pname.add(bnotme); bnotme.setVisible(false);
		pph.add(iph);
		pph.add(jph);
		pname.setAlignmentX(RIGHT_ALIGNMENT);
		pph.setAlignmentX(RIGHT_ALIGNMENT);
		p1.add(Box.createRigidArea(new Dimension(10,10)));
		p1.add(bid);
		bid.setAlignmentX(RIGHT_ALIGNMENT);
		add(jmsg);
		add(jmezu);
		add(jahaztu);
		add(jdownload);
		
		jmsg.setAlignmentX(Component.CENTER_ALIGNMENT);
		jmsg.setBorder(BorderFactory.createEmptyBorder(15,0,0,0));
		jmezu.setBorder(BorderFactory.createEtchedBorder());
		jmezu.setForeground(new Color(0xc00000));
		jmezu.setVisible(false);
		jahaztu.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		jahaztu.setVisible(false);
		jdownload.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		jdownload.setVisible(false);
	
		
		add(chkeep);
		chkeep.setVisible(false);
		
		
		add(p2 = new JPanel());
		p2.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		p2.setLayout(new BorderLayout());
		p2.add(bzonaludo, BorderLayout.NORTH);
		p2.add(new JLabel(" "), BorderLayout.CENTER);
		p2.add(bzonator, BorderLayout.SOUTH);
		
		p2.setVisible(false);
		
		p1.setAlignmentX(Component.CENTER_ALIGNMENT);
		p2.setAlignmentX(Component.CENTER_ALIGNMENT);
		bzonaludo.addActionListener(abut); bzonator.addActionListener(abut);
		bzonaludo.setAlignmentX(Component.CENTER_ALIGNMENT);
		bzonator.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// EZAGUTUA BADA...
		if(serial[0].length()>0) {
			jname.setEditable(false);
			jph.setEnabled(false);
			bid.setEnabled(false);
			new Thread(new Runnable() { public void run() {
				String resp = KErab.sUrl("naiz2017?serial="+serial[0]
					+(serial[1].length()>0? "&serial2="+serial[1]: ""),false,false);
				if(resp!=null && resp.length()>32) {
					String ss[] = Kit.split(resp);
					jname.setText(ss[0]); bnotme.setVisible(true);
					ph5 = ss[1]; jph.setText("XXXXXXXX");
					bid.setEnabled(true); chkeep.setSelected(true);
				} else { jname.setEditable(true); jph.setEnabled(true); bid.setEnabled(true); }
			} }).start();
		}
		// Forgets the remembered identity: clearing ph5 makes the next login hash the typed
		// password again.
		bnotme.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
			ph5 = null; bnotme.setVisible(false);
			jname.setEditable(true); jname.setText("");
			jph.setEnabled(true); jph.setText("");
			chkeep.setSelected(false);
		} });
	}
	
	/**
	 * Capping the maximum at the preferred size stops a BoxLayout parent from stretching this
	 * panel.
	 */
	public Dimension getMaximumSize() { return getPreferredSize(); }
	
	public void actionPerformed(ActionEvent e) {
		// SAIO EGINDA
		if(e.getSource() == bid) { iz = jname.getText();
			// Names or passwords shorter than 3 characters are ignored silently, with no message
			// shown.
			if(iz.length()<3 || jph.getPassword().length<3) return;
			bid.setEnabled(false); jmsg.setText("");
			new Thread(new Runnable() { public void run() {
				String izko = iz;
				// If encoding throws, the raw name is sent unchanged.
				try { izko = URLEncoder.encode(iz,"UTF-8"); } catch (Exception err) {}
				String sph = ph5;
				if(ph5==null) { sph = new String(jph.getPassword());
					sph = KZubi.md5(sph);
				}
				String url = "naiz2017?izen="+izko+"&ph="+sph+"&zjar="+ZJAR;
				if(serial[0].length()>0) url += "&serial="+serial[0]
				+(serial[1].length()>0? "&serial2="+serial[1]: "");
					
				String resp = KErab.sUrl(url,false,false);
				final List<String> mezuak = new ArrayList<String>();
				// A missing reply is treated as the token errorcone, so err becomes cone and the
				// Connection failed text is shown.
				if(resp==null) resp = "errorcone";
				ok = false; err = null;
				// The reply is space-separated key=value tokens; a token starting with error
				// carries its message key after those five letters, e.g. errorph gives err = ph.
				String vv[] = Kit.split(resp," ");
				for(int i=0; i<vv.length; i++) {
					String ss[] = Kit.split(vv[i],"=");
					if(ss[0].equals("ok")) ok = true;
					if(ss[0].equals("mak")) Ekikus.mak = Kit.zb(ss[1]);
					if(ss[0].equals("berritxu")) Ekikus.berritxu = true;
					if(ss[0].equals("izen")) iz = ss[1];
					if(ss[0].equals("zbk")) zk = Kit.zb(ss[1]);
					if(ss[0].equals("hizk") && ss[1] != "es") { Ekikus.hizk = new Hizkuntz(ss[1]);
						// The position in the list divided by 3 gives the table column, e.g. fr is
						// at 6, giving 2 (French); an unknown code gives -1/3, which is 0.
						nhiz = "es en fr eu".indexOf(ss[1])/3; }
					if(ss[0].equals("gako")) Ekikus.gako = ss[1];
					if(ss[0].equals("toki")) Ekikus.toki = ss[1];
					if(ss[0].equals("mezu")) mezuak.add(ss[1].replaceAll("_"," "));
					if(ss[0].startsWith("error")) err = ss[0].substring(5); 
				}
				// The forgotten-password link appears only for the ph error and the download link
				// only for the zjar error.
				jahaztu.setVisible(err != null && err.equals("ph"));
				jahaztu.setText(hiztegisartu.get("ahaztu")[nhiz]);
				jdownload.setVisible(err != null && err.equals("zjar"));
				jdownload.setText(hiztegisartu.get("download")[nhiz]);
				// IDENTIFIKAZINOA OK, JOKOA IRITSI
				if(ok) {
					// A fresh Ekikus is created before the zone buttons appear, because their
					// handler uses Ekikus.ek.
					Ekikus.ek = new Ekikus();
					Ekikus.ek.bb.neu.izen = iz;
				}
				SwingUtilities.invokeLater(new Runnable() {	public void run() {
					if(mezuak.size()>0) {
						String sm = "<html>"; for(String s: mezuak) sm += "<p>"+s+"</p>"; sm += "</html>";
						jmezu.setText(sm); jmezu.setVisible(true);
					}
					if(ok) {
						jmsg.setText(hiztegisartu.get("hola")[nhiz]+", "+iz);
						jmsg.setForeground(new Color(0x006000));
						p1.setVisible(false);
						ImageIcon iiludo = new ImageIcon(KErab.agif("img/zonaludo.png", false).getScaledInstance(30,30, Image.SCALE_SMOOTH));
						ImageIcon iitor = new ImageIcon(KErab.agif("img/zonatorneos.png", false).getScaledInstance(30,30, Image.SCALE_SMOOTH));
						bzonaludo.setHorizontalAlignment(SwingConstants.LEFT);
						bzonator.setHorizontalAlignment(SwingConstants.LEFT);
						bzonaludo.setIcon(iiludo); bzonator.setIcon(iitor);
						bzonaludo.setText(" "+hiztegisartu.get("zonaludo")[nhiz]);
						bzonator.setText(" "+hiztegisartu.get("zonator")[nhiz]);
						chkeep.setText(hiztegisartu.get("keep")[nhiz]);
						jmsg.setBorder(BorderFactory.createEmptyBorder(0,0,15,0));
						chkeep.setVisible(true);
						p2.setVisible(true);
					}
					if(err != null) {
						bid.setEnabled(true);
						// err must be a key of hiztegisartu, for example sys, cone, zjar, izen or
						// ph, for the message lookup to find text.
						jmsg.setText(hiztegisartu.get(err)[nhiz]);
						jmsg.setForeground(new Color(0xc00000));
					}
				} });
			} }).start();
		} // if bid aginte
		else { bzonator.setEnabled(false); bzonaludo.setEnabled(false); chkeep.setEnabled(false);
			new Thread(new Runnable() { public void run() {
				Ekikus.ek.bb.saiaKonek();
			} }).start();
		}
				
	} // actionperformed
	
}
