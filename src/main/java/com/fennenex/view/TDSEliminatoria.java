package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.fennenex.interfaces.IBoxPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable knockout bracket that reports its scroll position, and the stage title nearest the
 * screen centre, to an IBoxPreview.
 */
public class TDSEliminatoria extends TwoDScrollView{

	private static final String E_16 = "dieciseisavos_final",
					   E_8 = "octavos_final",
					   E_4 = "cuartos_final",
					   E_2 = "semifinal",
					   E_1 = "final";
	
	// Variables para el preview
	int maxX = 0;
	int maxY = 0;
	int childNumber = 0;
	int currentDistance = 0;
	
	private IBoxPreview ipreview = null;
	
	private List<Integer> distancias = new ArrayList<Integer>();
	
	
	public TDSEliminatoria(Context context) {
		super(context);
		init();
	}
	
	public TDSEliminatoria(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TDSEliminatoria(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		
		// Posted so setup runs after layout, when measured sizes are available.
		post(new Runnable() {
			@Override
			public void run() {
				setup();
			}
		});
	}
	
	public void setup(){
		
		// ipreview is used without a null check here, so setInterface must be called before this
		// posted setup runs.
		if (getChildAt(0) != null){
			if (((ViewGroup)getChildAt(0)).getChildCount() != 0){
				//Obtenemos tamano de lo arbol entero
				maxX = getChildAt(0).getMeasuredWidth();
				// Largest vertical scroll: content height minus viewport height.
				maxY = getChildAt(0).getMeasuredHeight()-getHeight();
				//Obtenemos el numero de hijos
				childNumber = ((ViewGroup)getChildAt(0)).getChildCount();
				//Obtenemos las posiciones de las partes del arbol
				loadDistances();
				//Preview
				if(distancias.size() == 9)
					ipreview.titleSeccion(E_16);
				else
					ipreview.titleSeccion(E_8);
			}
		}
	}
	
	/**
	 * Fills distancias with the right edge x of each column in order: left half, centre box, right
	 * half, adding child 1's width as the gap after each. For 17 children this gives 4 + 1 + 4 = 9
	 * entries; for 13, 3 + 1 + 3 = 7.
	 */
	private void loadDistances(){
		distancias.clear();
		//Obtenemos tamano del separador
		int separador_width = ((ViewGroup)getChildAt(0)).getChildAt(1).getMeasuredWidth();
		int distancia = 0;
		int asc_distance = 0;
		//Subida del arbol
		for (int i = 0 ; i < childNumber/2 ; i+=2){
			//Calculamos la distancia de la rama (tamano)
			int selected_layout_width = ((ViewGroup)getChildAt(0)).getChildAt(i).getMeasuredWidth();
			distancia = asc_distance + selected_layout_width;
			//Insertamos distancia en la lista
			distancias.add(distancia);
			//Sumamos distancias de cada rama
			asc_distance = asc_distance + selected_layout_width + separador_width;
		}
		//Distancia del box central
		int selected_layout_width = ((ViewGroup)getChildAt(0)).getChildAt(childNumber/2).getMeasuredWidth();
		distancia = asc_distance + selected_layout_width;
		distancias.add(distancia);
		asc_distance = asc_distance + selected_layout_width + separador_width;
		//Bajada del arbol
		for (int i = childNumber/2 +2 ; i < childNumber ; i+=2){
			//Calculamos la distancia de la rama (tamaño)
			selected_layout_width = ((ViewGroup)getChildAt(0)).getChildAt(i).getMeasuredWidth();
			distancia = asc_distance + selected_layout_width;
			//Insertamos distancia en la lista
			distancias.add(distancia);
			//Sumamos distancias de cada rama
			asc_distance = asc_distance + selected_layout_width + separador_width;
		}
	}
	
	public void setInterface(IBoxPreview ipreview){
		this.ipreview = ipreview;
	}

	@Override
	public void onScrollChanged(int posX, int posY, int oldX, int oldY) {
		super.onScrollChanged(posX, posY, oldX, oldY);

		if (ipreview != null){
			//Preview 
			ipreview.moveLittleBox(getScrollX(), getScrollY(), maxX, maxY );
			//Titulo seccion preview
			ipreview.titleSeccion(computePreview());
		}
	}
	
	/**
	 * Picks the column whose right edge is nearest the viewport centre; on a tie the lower index
	 * wins. distancias must be non-empty.
	 */
	private String computePreview(){
		String titulo_preview = "";
		int distanciaMenor = 0;
		int distancia = 0;
		int indice = 0;
		//Obtenemos distancia centro pantalla al scroll
    	int distanciaScrollCentro = getScrollX() + this.getMeasuredWidth()/2;
    	//Inicializamos la distancia menor con la inicial
    	distanciaMenor = distanciaScrollCentro - distancias.get(0);
    	distanciaMenor = Math.abs(distanciaMenor);
    	//Buscamos la distancia menor
        for (int i = 0 ; i < distancias.size() ; i++){
        	distancia = distanciaScrollCentro - distancias.get(i);
        	distancia = Math.abs(distancia);
        	if (distancia < distanciaMenor){
        		distanciaMenor = distancia;
        		indice = i;
        	}
        }
        // Kept so anterior and posterior step from the column last shown.
        currentDistance = indice;
        //Cuadamos el titulo con el indice
        if (distancias.size() == 9){
        	// Nine columns use the E_16 set, with titles mirrored around the final at index 4;
        	// otherwise seven, mirrored around index 3.
        	switch(indice){
	        	case 0: titulo_preview = E_16;break;
	        	case 1: titulo_preview = E_8;break;
	        	case 2: titulo_preview = E_4;break;
	        	case 3: titulo_preview = E_2;break;
	        	case 4: titulo_preview = E_1;break;
	        	case 5: titulo_preview = E_2;break;
	        	case 6: titulo_preview = E_4;break;
	        	case 7: titulo_preview = E_8;break;
	        	case 8: titulo_preview = E_16;break;
	        	default: titulo_preview = E_16; break;
        	}
        }else{
        	switch(indice){
	        	case 0: titulo_preview = E_8;break;
	        	case 1: titulo_preview = E_4;break;
	        	case 2: titulo_preview = E_2;break;
	        	case 3: titulo_preview = E_1;break;
				case 4: titulo_preview = E_2;break;
				case 5: titulo_preview = E_4;break;
				case 6: titulo_preview = E_8;break;
	        	default: titulo_preview = E_8; break;
        	}
        }
        return titulo_preview;
	}
	
	public void anterior(){
    	//Queremos la pantalla anterior por tanto la posicion del box
    	int indice = currentDistance-1;
    	if (indice < 0) indice = 0;
    	
    	// Scrolls so that column's right edge sits at the screen centre, clamped at 0, and
    	// vertically to the middle.
    	int posicion = distancias.get(indice) - this.getMeasuredWidth()/2;
    	if (posicion < 0) posicion = 0;
    	//Usamos el metodo de TDS para mover el hijo
    	this.smoothScrollTo(posicion, maxY/2);
    }
    public void posterior(){
    	//Queremos la pantalla posterior por tanto la posicion del box
    	int indice = currentDistance+1;
    	// Clamped to the last column.
    	if (indice >= distancias.size()) indice = distancias.size()-1;
    	
    	int posicion = distancias.get(indice) - this.getMeasuredWidth()/2;
    	if (posicion > maxX) posicion = maxX;
    	//Usamos el metodo de TDS para mover el hijo
    	this.smoothScrollTo(posicion, maxY/2);
    }

}
