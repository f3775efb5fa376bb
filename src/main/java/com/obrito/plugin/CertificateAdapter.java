/*
 * Lists certificates in a RecyclerView, one row per entry of the list given to the constructor.
 * Each holder colours its id, status and amount text with the "onSurface" theme colour once, when
 * the row is created. bind only fills in text, so recycled rows keep their colouring. The adapter
 * keeps a reference to the caller's list, so getItemCount and onBindViewHolder see the list as it
 * stands at each call.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.CertificateViewHolder> {

    public ConfigManager themeManager;
    public List<Certificate> certificates;

    public CertificateAdapter(ConfigManager themeManager, List<Certificate> certificates) {
        this.themeManager = themeManager;
        this.certificates = certificates;
    }

    @Override
    public CertificateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View mItemView = mInflater.inflate(R.layout.sypi_expired_reward_item, parent, false);
        return new CertificateViewHolder(mItemView, themeManager);
    }

    @Override
    public int getItemCount() {
        return certificates.size();
    }

    @Override
    public void onBindViewHolder(CertificateViewHolder holder, int position) {
        Certificate certificate = certificates.get(position);
        holder.bind(certificate);
    }

    public static class CertificateViewHolder extends RecyclerView.ViewHolder {

        public TextView idView;
        public TextView statusView;
        public TextView amountView;

        public CertificateViewHolder(View itemView, ConfigManager themeManager) {
            super(itemView);
            idView = itemView.findViewById(R.id.certificateId);
            statusView = itemView.findViewById(R.id.certificateStatus);
            amountView = itemView.findViewById(R.id.certificateAmount);
            themeManager.getStyles().applyTextColor(idView, "onSurface");
            themeManager.getStyles().applyTextColor(statusView, "onSurface");
            themeManager.getStyles().applyTextColor(amountView, "onSurface");
        }

        public void bind(Certificate certificate) {
            // A null entry leaves the row untouched, so a recycled holder keeps whatever text its
            // previous certificate set.
            if (certificate == null) {
                return;
            }
            // The issued value goes through ExternalLinks.formatCents. The id is wrapped by
            // formatId, so id "1042" becomes "Certificate #1042", and status "ACTIVE" shows as
            // "Status: ACTIVE".
            amountView.setText(ExternalLinks.formatCents(certificate.getIssuedValue()));
            String certificateStatus = String.format("Status: %s", certificate.getStatus());
            statusView.setText(certificateStatus);
            idView.setText(formatId(certificate.getId()));
        }

        public final String formatId(String id) {
            return String.format("Certificate #%s", id);
        }
    }
}
